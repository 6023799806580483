/*
 * Measures the pull-to-refresh header at full size and then either hides it above the list or
 * shows it, depending on the list's refresh state.
 */
package com.syvafen.mail.widget;

/**
 * 重新测量下拉刷新的头部并按状态设置其内边距
 */
class PullRefreshLayoutListener implements OnRefreshStartListener
{
    /**
     * Read once from the list class, so the state check below runs only when assertions are
     * enabled for that class.
     */
    private static final boolean assertionsDisabled =
            !PullToRefreshListView.class.desiredAssertionStatus();

    final PullToRefreshListView refreshListView;

    PullRefreshLayoutListener(PullToRefreshListView refreshListView)
    {
        this.refreshListView = refreshListView;
    }

    @Override
    public void onRefreshStart()
    {
        if (!assertionsDisabled
                && (!(refreshListView.state == PullRefreshState.NONE) && !(refreshListView.state == PullRefreshState.REFRESHING)))
        {
            throw new AssertionError();
        }

        // Padding is reset to zero before measuring; otherwise a leftover negative padding would
        // shrink the measured height.
        refreshListView.headerView.setPadding(0, 0, 0, 0);
        refreshListView.measureView(refreshListView.headerView);

        refreshListView.headerHeight =
                refreshListView.headerView.getMeasuredHeight();

        // In NONE the header is pushed up by its own height, e.g. a 60 px header gets top padding
        // -60 and is out of view; while REFRESHING it is fully shown. Other states keep zero
        // padding.
        if (refreshListView.state == PullRefreshState.NONE)
        {
            refreshListView.headerView.setPadding(0,
                    -refreshListView.headerHeight, 0, 0);
        }
        else if (refreshListView.state == PullRefreshState.REFRESHING)
        {
            refreshListView.headerView.setPadding(0, 0, 0, 0);
        }

    }
}
