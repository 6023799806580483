package com.syvafen.mail.widget;

/**
 * 用来记录触发手势滑动的方向
 */
enum SwipeDirection
{
    /**
     * 手势滑动没有方向（一般是指手指下落还没滑动）
     */
    NONE,

    /**
     * 手势滑动左
     */
    LEFT,

    /**
     * 手势滑动右
     */
    RIGHT
}
