/*
 * Immutable bundle of the four card text layouts returned by CardLayoutBuilder.buildLayouts; any
 * of the four may be null.
 */
package com.syvafen.mail.helper;

import android.text.Layout;

/**
 * 卡片式界面的文本布局组。
 *
 */
public class CardLayouts {
    public final Layout moreLayout;

    public final Layout truncatedLayout;

    public final Layout detailLayout;

    public final Layout fullLayout;

    public CardLayouts(Layout moreLayout, Layout truncatedLayout, Layout detailLayout, Layout fullLayout) {
        this.moreLayout = moreLayout;
        this.truncatedLayout = truncatedLayout;
        this.detailLayout = detailLayout;
        this.fullLayout = fullLayout;
    }
}
