/*
 * Reacts to mail content loaded for the adapter's account by finding that mail's on-screen row and
 * updating it. Loads for other accounts and load failures are ignored.
 */
package app.attachment;

import android.widget.ListView;

import app.attachment2.ContentListener;
import app.mail.model.MessageDetail;

class MessageListListener implements ContentListener {
    final MailDetailAdapter adapter;

    MessageListListener(MailDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(long accountId, String mailUid, MessageDetail info) {
        if (accountId == this.adapter.accountId) {
            int i = 0;
            ListView listView = adapter.listView;
            // Only rows currently laid out as child views are scanned, so a mail whose row is
            // off-screen gets no update here.
            int count = listView.getChildCount();
            while (i < count) {
                Object tag = listView.getChildAt(i).getTag();
                if (tag instanceof AttachmentHolder) {
                    AttachmentHolder holder = (AttachmentHolder) tag;
                    // The first row whose title equals the loaded uid ends the scan.
                    if (holder.item.getTitle().equals(mailUid)) {
                        // Content for an expanded row triggers a full refresh. Otherwise only that
                        // collapsed row's click bindings are redone.
                        if (holder.rowInfo.expanded) {
                            adapter.refresh();
                            return;
                        } else {
                            // A row that is not expanded is expected to be a CollapsedHolder; any
                            // other holder type would fail this cast.
                            adapter.bindRowClicks((CollapsedHolder) holder, holder.item, holder.rowInfo.fromMe);
                            return;
                        }
                    }
                }
                i++;
            }
        }
    }

    @Override
    public void onFailed(long accountId, String mailUid, int errorCode) {
    }
}
