/*
 * Subject editing mode with an integer code for each constant.
 */
package com.syvafen.mail.widget;

/**
 * 主题的模式
 */
public enum SubjectMode
{
    /**
     * 显式的主题的模式
     */
    EXPLICIT_SUBJECT_MODE(0),

    /**
     * 自动主题的模式
     */
    AUTO_SUBJECT_MODE(1);

    private int value;

    SubjectMode(int value)
    {
        this.value = value;
    }

    public static SubjectMode fromValue(int value)
    {
        // Only 0 maps to explicit mode; any other int, such as 5 or -1, gives automatic mode.
        return value == 0 ? EXPLICIT_SUBJECT_MODE : AUTO_SUBJECT_MODE;
    }

    public int getValue()
    {
        return this.value;
    }

}
