/*
 * Builds the intents that notifications fire and handles them when they come back. Each intent
 * carries an action code plus account and folder ids, and for a single message also a server
 * message id. onReceive records a statistics event, checks the ids, marks the application active
 * and opens MainActivity on the message or on the folder. Intents with another action string, an
 * unknown code or missing ids are dropped without opening anything.
 */
package com.syvafen.mail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.PushStatistics;

import java.util.UUID;

public final class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Extra keys shared by the factory methods and onReceive; both sides must use the same names.
     */
    private static final String KEY_ACTION = "key_action";
    private static final String KEY_ACCOUNT_ID = "key_account_id";
    private static final String KEY_FOLDER_ID = "key_folder_id";
    private static final String KEY_MSG_ID = "key_msg_id";

    /**
     * Action codes stored under KEY_ACTION. 0, the default when the extra is missing, matches
     * neither code.
     */
    private static final int MESSAGE_ACTION = 1;
    private static final int FOLDER_ACTION = 2;

    public static Intent createMessageIntent(long accountId, long folderId, String messageServerId) {
        Intent intent = new Intent("com.syvafen.mail.intent.action.NOTIFICATION_ACTION");
        // Intent.filterEquals ignores extras, so a random UUID in the data URI makes each intent
        // distinct. PendingIntents built from intents for different messages then do not replace
        // one another.
        intent.setData(Uri.fromParts("lightmail-notification-data-scheme", UUID.randomUUID().toString(), null));

        intent.putExtra(KEY_ACTION, MESSAGE_ACTION);
        intent.putExtra(KEY_ACCOUNT_ID, accountId);
        intent.putExtra(KEY_FOLDER_ID, folderId);
        intent.putExtra(KEY_MSG_ID, messageServerId);

        return intent;
    }

    public static Intent createFolderIntent(long accountId, long folderId) {
        Intent intent = new Intent("com.syvafen.mail.intent.action.NOTIFICATION_ACTION");
        intent.setData(Uri.fromParts("lightmail-notification-data-scheme", UUID.randomUUID().toString(), null));

        intent.putExtra(KEY_ACTION, FOLDER_ACTION);
        intent.putExtra(KEY_ACCOUNT_ID, accountId);
        intent.putExtra(KEY_FOLDER_ID, folderId);

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against intents aimed at this receiver with another action.
        if (intent == null || !"com.syvafen.mail.intent.action.NOTIFICATION_ACTION".equals(intent.getAction())) {
            return;
        }
        // Recorded before validation, so rejected intents are counted too.
        PushStatistics.recordEvent("enter_from_notification");
        int action = intent.getIntExtra(KEY_ACTION, 0);
        // The -1 defaults make a missing id fail the negative check below.
        long accountId = intent.getLongExtra(KEY_ACCOUNT_ID, -1);
        long folderId = intent.getLongExtra(KEY_FOLDER_ID, -1);
        String messageServerId = intent.getStringExtra(KEY_MSG_ID);
        switch (action) {
            case MESSAGE_ACTION: {
                // For example, account 3, folder 7 and an empty message id return here and open
                // nothing.
                if (accountId < 0 || folderId < 0 || TextUtils.isEmpty(messageServerId)) {
                    return;
                }
                LightMailApplication.getInstance().markActive();
                Intent i = MainActivity.createViewMessageIntent(context, accountId, folderId, messageServerId);
                // The context of a receiver is not an Activity, so starting an activity from it
                // needs a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            break;
            // The folder action needs only the two ids; a message id, if present, is ignored.
            case FOLDER_ACTION: {
                if (accountId < 0 || folderId < 0) {
                    return;
                }
                LightMailApplication.getInstance().markActive();
                Intent i = MainActivity.createStartIntent(context, accountId, folderId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } break;
            default:
                break;
        }

    }
}
