/*
 * Pull-to-refresh callback for the folder list: each edit action records a statistics event under
 * a fixed name and then asks the fragment to refresh.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.OnEditActionListener;

/** 列表刷新回调 */
class FolderListRefreshListener implements OnEditActionListener {
    final FolderListFragmentView fragment;
    FolderListRefreshListener(FolderListFragmentView fragment) {this.fragment = fragment;}
    @Override public void onEditAction() {
        PushStatistics.recordEvent("folder_list_pull_to_refresh");
        fragment.triggerRefresh();
    }
}
