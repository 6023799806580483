/*
 * Base frame layout for the app's page-like views. It fetches the shared theme instance for
 * subclasses and offers empty hooks for show, hide, activity results and page selection.
 * Subclasses override only the hooks they need, so callers can invoke any hook on any page.
 */
package com.syvafen.mail.fragmentview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.theme.ThemeManager;

public class BaseFragmentView extends FrameLayout {

    protected ThemeManager theme = ThemeManager.getInstance();

    public BaseFragmentView(Context context) {
        super(context);
    }

    public BaseFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFragmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPageSelected(int index) {

    }
}
