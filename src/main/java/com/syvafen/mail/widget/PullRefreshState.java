package com.syvafen.mail.widget;

/**
 * 刷新的状态
 */
enum PullRefreshState
{
    /**
     * 初始状态
     */
    NONE,

    /**
     * 接近可以刷新的状态
     */
    PULLING2REFRESH,

    /**
     * 满足可以刷新的状态
     */
    RELEASING2REFRESH,

    /**
     * 正在刷新的状态
     */
    REFRESHING;

}
