package com.syvafen.mail.util;

/** Fill mode chosen for an image by its size. */
public enum ImageFillMode {

    /**
     * Chosen by MailUiHelper.fillModeFor when width is at most 240 or height at most 320.
     */
    NO_FILL_CENTER,

    FILL_TOP,

    FILL_CENTER
}
