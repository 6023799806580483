/*
 * Builds two tables that turn SwipeDirection and SwipeState constants, by ordinal, into fixed
 * branch numbers starting at 1. Only LEFT, RIGHT, SWIPE2EDIT, SWIPE2QUITEDIT and SWIPE2DELETE get
 * numbers; NONE, DELETING and RESTORING stay 0. Each assignment has its own try, so a constant
 * missing at run time raises NoSuchFieldError and only that slot stays 0.
 */
package com.syvafen.mail.widget;

/**
 * 滑动方向和滑动状态到 switch 分支序号的映射
 */
class SwipeSwitchMap
{
    static final int[] $SwitchMap$com$syvafen$mail$widget$SwipeDirection = new int[SwipeDirection.values().length];
    static final int[] $SwitchMap$com$syvafen$mail$widget$SwipeState;

    static
    {
        try
        {
            $SwitchMap$com$syvafen$mail$widget$SwipeDirection[SwipeDirection.LEFT.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$SwipeDirection[SwipeDirection.RIGHT.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Sized from values(), so every state has a slot even if it gets no branch number.
        $SwitchMap$com$syvafen$mail$widget$SwipeState = new int[SwipeState.values().length];
        try
        {
            $SwitchMap$com$syvafen$mail$widget$SwipeState[SwipeState.SWIPE2EDIT.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$SwipeState[SwipeState.SWIPE2QUITEDIT.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$SwipeState[SwipeState.SWIPE2DELETE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
