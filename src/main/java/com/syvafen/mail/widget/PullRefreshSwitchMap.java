/*
 * Maps PullRefreshState ordinals to branch numbers: PULLING2REFRESH 1, RELEASING2REFRESH 2, NONE
 * 3. REFRESHING has no entry and stays 0. Separate try blocks keep one missing constant, which
 * raises NoSuchFieldError, from skipping the others.
 */
package com.syvafen.mail.widget;

/**
 * 刷新状态到 switch 分支序号的映射
 */
class PullRefreshSwitchMap
{
    static final int[] $SwitchMap$com$syvafen$mail$widget$PullRefreshState = new int[PullRefreshState.values().length];

    static
    {
        try
        {
            $SwitchMap$com$syvafen$mail$widget$PullRefreshState[PullRefreshState.PULLING2REFRESH.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$PullRefreshState[PullRefreshState.RELEASING2REFRESH.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$PullRefreshState[PullRefreshState.NONE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
