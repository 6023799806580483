/*
 * Decides what a tap in the message list does. In a selection mode it only toggles the item's
 * selection. In normal mode a message item is routed by its send state and folder: one still
 * sending offers cancellation, a failed draft offers resend or re-edit, a plain draft opens the
 * composer, and anything else opens the detail screen.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;
import android.widget.AdapterView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.activity.MessageComposeActivity;
import com.syvafen.mail.util.ToastHelper;

import account.AccountMailCache;
import app.folder.FolderType;
import app.folder.ListItem;
import app.folder.MessageItem;
import app.folder.ServerFolder;

class MessageItemClickListener implements AdapterView.OnItemClickListener {

    final MessageListFragmentView fragmentView;

    MessageItemClickListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        // Any mode other than NORMAL, including the no-selection edit and move modes, treats a tap
        // as a selection toggle.
        if (this.fragmentView.operationMode != OperationMode.NORMAL) {
            this.fragmentView.messageAdapter.toggleSelected(item);
        } else if (item instanceof MessageItem) {
            ServerFolder folder = ServerFolder.forMail(item.getAccountId(), item.getFolderId());
            // A message whose folder cannot be resolved is ignored silently.
            if (folder != null) {
                AccountMailCache cache = AccountMailCache.forAccount(item.getAccountId());
                // A progress of 0 or more means a send is under way. A send already marked
                // cancelled can no longer be edited, so only a toast is shown.
                if (cache.getSendProgress(item.getMsgId()) >= 0) {
                    if (cache.isSendCancelled(item.getMsgId())) {
                        ToastHelper.showMessage(this.fragmentView.getResources().getString(R.string.cannot_edit_cancelling_send), false);
                    } else {
                        // Any open dialog is dismissed before the new one is stored, so the view
                        // holds at most one.
                        if (this.fragmentView.dialog != null) {
                            this.fragmentView.dialog.dismiss();
                        }
                        this.fragmentView.dialog = new CancelSendDialog(fragmentView, this.fragmentView.getContext(), (MessageItem) item);
                        this.fragmentView.dialog.show();
                    }
                } else if (folder.getFolderType() == FolderType.DRAFT) {
                    if (cache.isSendFailed(item.getMsgId())) {
                        if (this.fragmentView.dialog != null) {
                            this.fragmentView.dialog.dismiss();
                        }
                        this.fragmentView.dialog = new ResendDialog(fragmentView, this.fragmentView.getContext(), (MessageItem) item);
                        this.fragmentView.dialog.show();
                    } else {
                        MessageComposeActivity.startNewMail(this.fragmentView.getContext(), item.getAccountId(), item.getFolderId(), item.getMsgId());
                    }
                } else {
                    // Messages opened from trash are launched with the protected flag false, and
                    // all others with true.
                    boolean isProtected = folder.getFolderType() != FolderType.TRASH;
                    MailDetailActivity.launch(100, this.fragmentView.mainFragment.getActivity(), item.getAccountId(), item.getFolderId(), item.getMsgId(), isProtected);
                }
            }
        } else {
            // For non-message items the folder comes from the view rather than the item, so
            // currFolder must be set here.
            boolean isProtected = this.fragmentView.currFolder.getFolderType() != FolderType.TRASH;
            MailDetailActivity.launch(100, this.fragmentView.mainFragment.getActivity(), item.getAccountId(), item.getFolderId(), item.getMsgId(), isProtected);
        }
    }
}
