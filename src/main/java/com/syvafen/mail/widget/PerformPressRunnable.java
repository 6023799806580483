/*
 * Turns a pending touch into a visible press on the touched child of a HorizontalListView. It acts
 * only while pressedState is 0 and moves it to 1; it then either shows the press and arms a long
 * press, or moves the state straight on to 2. Children that have focusable descendants are left
 * untouched.
 */
package com.syvafen.mail.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Runnable used to activate pressed state delayed.
 */
final class PerformPressRunnable implements Runnable {

    final HorizontalListView listView;

    PerformPressRunnable(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        // Any non-zero state means this press has already moved on, so a repeated or late run does
        // nothing.
        if (listView.pressedState != 0) {
            return;
        }
        listView.pressedState = 1;
        final View view = listView.getChildAt(listView.motionPosition - listView.firstPosition);
        if (view != null && !view.hasFocusable()) {
            // pressElapsed starts again from zero once the press is shown.
            listView.pressElapsed = 0;
            if (!listView.dataChanged) {
                // Found a running press; reveal press state and wait for
                // long press to fire before selecting item.
                listView.setPressed(true);
                view.setPressed(true);

                // The children are laid out before the selector is placed over the pressed child.
                listView.layoutChildren();

                HorizontalListView.setItemPressed(listView, listView.motionPosition, view);

                listView.refreshDrawableState();

                HorizontalListView.setItemPressed(listView, listView.motionPosition, view);

                listView.refreshDrawableState();

                final boolean longClickable = listView.isLongClickable();

                // When the selector's current drawable is a transition, long-clickable lists run
                // it over the long-press timeout so it ends as the long press would fire; other
                // lists reset it to its start.
                if (listView.selector != null) {
                    final Drawable d = listView.selector.getCurrent();
                    if (d != null && d instanceof TransitionDrawable) {
                        if (longClickable) {
                            ((TransitionDrawable) d).startTransition(ViewConfiguration
                                    .getLongPressTimeout());
                        } else {
                            ((TransitionDrawable) d).resetTransition();
                        }
                    }
                }

                // Lists that are not long-clickable go straight to state 2, the same value that is
                // set when the data changed.
                if (longClickable) {
                    listView.postLongPress();
                } else {
                    listView.pressedState = 2;
                }
            } else {
                listView.pressedState = 2;
            }
        }
    }
}
