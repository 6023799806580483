/*
 * Returns the chosen move destination to the screen that started the move. On click it puts the
 * adapter's account id, folder id and message id, plus the clicked folder's row id, into a result
 * intent. It then sets RESULT_OK on the adapter's activity and finishes that activity.
 */
package app.attachment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.mail.model.MailFolder;

class DestFolderClickListener implements android.view.View.OnClickListener {
    final MoveMailDestAdapter adapter;
    final MailFolder folder;

    DestFolderClickListener(MoveMailDestAdapter adapter, MailFolder folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("extra_key_result_account_id", adapter.accountId);
        intent.putExtra("extra_key_result_folder_id", adapter.folderId);
        intent.putExtra("extra_key_result_msg_id", adapter.msgId);
        intent.putExtra("extra_key_result_dest_folder_id", folder.getRowId());
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();
    }

}
