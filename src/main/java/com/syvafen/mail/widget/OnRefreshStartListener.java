/*
 * Callback; PullRefreshLayoutListener implements it to re-measure the refresh header.
 */
package com.syvafen.mail.widget;

public interface OnRefreshStartListener
{
    void onRefreshStart();
}
