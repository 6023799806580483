package com.syvafen.mail.widget;

/**
 * 手势的状态
 */
enum SwipeState
{
    /**
     * 滑动打开编辑的状态
     */
    SWIPE2EDIT,

    /**
     * 滑动关闭编辑的状态
     */
    SWIPE2QUITEDIT,

    /**
     * 滑动删除的状态
     */
    SWIPE2DELETE,

    /**
     * 正在删除的状态
     */
    DELETING,

    /**
     * 正在恢复的状态
     */
    RESTORING
}
