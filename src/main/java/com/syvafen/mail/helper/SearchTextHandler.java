/*
 * Handles a search term entered in the attachment header. A non-empty term is recorded as a
 * statistics event, and every term is applied as a new filter.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.TextSelectionListener;

class SearchTextHandler implements TextSelectionListener {
    final AttachmentListManager manager;

    SearchTextHandler(AttachmentListManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTextSelected(String searchTerm) {
        if (!TextUtils.isEmpty(searchTerm))
            PushStatistics.recordEvent("attachment_management_use_search");

        // No message is passed, and the manager's last selection flag and file type are reused, so
        // only the keyword changes. An empty term clears the search box.
        manager.applyFilterAndSearch(null, manager.allowSelection, manager.mailFilter, searchTerm);
    }
}
