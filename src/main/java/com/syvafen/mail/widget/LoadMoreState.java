package com.syvafen.mail.widget;

/**
 * 加载更多的状态
 */
public enum LoadMoreState
{

    /**
     * 正在加载更多的状态
     */
    LOADINGMORE,

    /**
     * 点击加载更多的状态
     */
    CLICKTOLOADMORE,

    /**
     * 没有更多的状态
     */
    NOMORE;
}
