/*
 * Maps each LoadMoreState ordinal to a fixed branch number: LOADINGMORE 1, CLICKTOLOADMORE 2,
 * NOMORE 3. Each assignment has its own try, so a constant absent at run time raises
 * NoSuchFieldError and leaves only its slot at 0.
 */
package com.syvafen.mail.widget;

/**
 * 加载更多状态到 switch 分支序号的映射
 */
class LoadMoreStateSwitchMap
{
    static final int[] $SwitchMap$com$syvafen$mail$widget$LoadMoreState = new int[LoadMoreState.values().length];

    static
    {
        try
        {
            $SwitchMap$com$syvafen$mail$widget$LoadMoreState[LoadMoreState.LOADINGMORE.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$LoadMoreState[LoadMoreState.CLICKTOLOADMORE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$syvafen$mail$widget$LoadMoreState[LoadMoreState.NOMORE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
