/*
 * Sets the host activity's window to pan for the soft keyboard and then shows the keyboard on the
 * fragment's search input.
 */
package com.syvafen.mail.widget;

import android.view.WindowManager;

import com.syvafen.mail.util.MailUiHelper;

class ShowKeyboardRunnable implements Runnable {

    final TitleBar4SearchFragment fragment;

    ShowKeyboardRunnable(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Pan mode is set first, so the window shifts instead of resizing when the keyboard
        // appears.
        fragment.searchListener.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MailUiHelper.showKeyboard(fragment.getContext(), fragment.searchInput);
    }

}
