/*
 * Shows a dialog-sized list of folders the given message can be moved into. startForResult packs
 * the account id, folder id and message id into extras, and onCreate reads them back, closes the
 * screen if the mail cache has no such message in that folder, and binds an adapter built from the
 * same ids. Between onStart and onStop a listener is registered on the account's folder cache, and
 * each start rebuilds the list with loadFolders. The list puts the special folders first in a
 * fixed order and the remaining folders after them as a tree, always leaving out the folder the
 * message is already in.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.syvafen.mail.R;
import account.AccountMailCache;
import account.FolderCache;
import account.FolderChangeCallback;
import app.attachment.MoveMailDestAdapter;
import app.folder.RecipientNode;
import app.mail.model.MailFolder;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveMailDestActivity extends BaseActivity {

    /**
     * The three extras use the same keys that loadIntentArgs reads; the result comes back to the
     * caller under requestCode.
     */
    public static void startForResult(int requestCode, Activity from, long accountId, long folderId, String messageId) {
        Intent intent = new Intent(from, MoveMailDestActivity.class);
        intent.putExtra("extra_key_account_id", accountId);
        intent.putExtra("extra_key_folder_id", folderId);
        intent.putExtra("extra_key_msg_id", messageId);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Read from the intent, or -1 when the extra is absent; it also selects the account whose
     * folder protection isAppLockRequired checks.
     */
    long accountId;

    private long folderId;
    private String messageId;
    private AccountMailCache mailStore;
    private FolderCache folderStore;
    private MoveMailDestAdapter adapter;
    private ListView folderListView;
    /**
     * Registered with folderStore only between onStart and onStop, so folder changes reach it only
     * while the activity is started.
     */
    private final FolderChangeCallback folderListener = new MoveMailDestCallback(this);

    @Override
    public void finish() {
        super.finish();
        // A zero enter and exit animation removes the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_mail_dest);
        // The window is 65% of the screen width and wraps its content in height; for example, a
        // 1080 px wide screen gives (int) 702.0 = 702 px.
        getWindow().setLayout((int) (MailUiHelper.screenWidth * 0.65F), LayoutParams.WRAP_CONTENT);
        // Fails when there is no intent or when the message cannot be found in the given folder.
        if (!loadIntentArgs(savedInstanceState)) {
            finish();
        }
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        folderStore.addFolderListener(folderListener);
        // Rebuilding on every start brings the list up to date after the activity returns to the
        // foreground.
        loadFolders();
    }

    @Override
    protected void onStop() {
        super.onStop();
        folderStore.removeFolderListener(folderListener);
    }

    @Override
    protected void applyTheme(int id) {
        super.applyTheme(id);
        getWindow().setBackgroundDrawable(themeHelper.getDrawable(R.drawable.dialog_bg_theme_l));
        // Asks the list to rebind its rows so they are drawn again under the new theme.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAppLockRequired() {
        return AppLockManager.INSTANCE.isFolderProtected(accountId);
    }

    private boolean loadIntentArgs(Bundle args) {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        accountId = intent.getLongExtra("extra_key_account_id", -1);
        folderId = intent.getLongExtra("extra_key_folder_id", -1);
        messageId = intent.getStringExtra("extra_key_msg_id");
        mailStore = AccountMailCache.forAccount(accountId);
        folderStore = FolderCache.getInstance(accountId);
        // With missing extras the ids are -1 and the message id is null, and the lookup uses those
        // values as they are.
        return null != mailStore.getMail(folderId, messageId);
    }

    private void initViews() {
        folderListView = (ListView) findViewById(R.id.folder_list_view);
        adapter = new MoveMailDestAdapter(this, accountId, folderId, messageId);
        folderListView.setAdapter(adapter);
    }

    /**
     * The order is inbox, sent, draft, archive, spam, trash, and then every other folder as a
     * tree; the current folder is never included.
     */
    final void loadFolders() {
        // itr.remove() below removes entries from this list, so only folders that have no special
        // type and are not the current one are left in it for the tree.
        List<MailFolder> folders = folderStore.getFolders();

        List<RecipientNode> inbox = new ArrayList<RecipientNode>();
        List<RecipientNode> sent = new ArrayList<RecipientNode>();
        List<RecipientNode> draft = new ArrayList<RecipientNode>();
        List<RecipientNode> spam = new ArrayList<RecipientNode>();
        List<RecipientNode> trash = new ArrayList<RecipientNode>();
        List<RecipientNode> archive = new ArrayList<RecipientNode>();

        for (Iterator<MailFolder> itr = folders.iterator(); itr.hasNext(); ) {
            MailFolder f = itr.next();
            // The current folder is dropped before its type is checked, so it is skipped even when
            // it is a special folder.
            if (f.getRowId() == folderId) {
                itr.remove();
                continue;
            }

            // Each special folder goes into its own bucket and is removed so that it does not also
            // appear in the tree.
            switch (f.getFolderType()) {
                case INBOX:
                    inbox.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                case SENT:
                    sent.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                case DRAFT:
                    draft.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                case TRASH:
                    trash.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                case SPAM:
                    spam.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                case ARCHIVE:
                    archive.add(new RecipientNode(f.getName(), f));
                    itr.remove();
                    break;
                // Folders of any other type stay in the list and end up in the tree.
                default:
                    break;
            }
        }

        // Archive is placed before spam and trash here, unlike the switch order; for example,
        // Trash, Inbox and Work become Inbox, Trash, and then Work in the tree.
        List<RecipientNode> src = new ArrayList<RecipientNode>();
        src.addAll(inbox);
        src.addAll(sent);
        src.addAll(draft);
        src.addAll(archive);
        src.addAll(spam);
        src.addAll(trash);
        src.addAll(RecipientNode.buildRecipientTree(folders));
        adapter.setFolders(src);
    }

} /* End Of MoveMailDestActivity */
