/*
 * Runnable that drives the settle animation of a swiped message row once per queue pass, then
 * finishes the swipe.
 */
package com.syvafen.mail.widget;

import app.folder.ListItem;

import java.util.HashSet;
import java.util.Set;

class SwipeScrollRunnable implements Runnable
{
    final MessageListFrameLayout layout;

    SwipeScrollRunnable(MessageListFrameLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        // Once the scroller reports it has finished, the swipe ends: a DELETING row is deleted,
        // the swipe state is cleared and updates resume.
        if (!layout.scroller.computeScrollOffset())
        {
            if (layout.swipeState == SwipeState.DELETING)
            {
                // deleteMessages takes a set, so the single swiped item is wrapped in one.
                Set<ListItem> set = new HashSet<ListItem>(1);
                set.add(layout.swipedItem);
                layout.fragmentView.deleteMessages(set);
            }
            layout.clearSwipeState();
            layout.fragmentView.resumeUpdates();
        }
        else
        {
            // While still scrolling it applies the new offset and posts itself again for the next
            // step.
            layout.updateSettleScroll();
            layout.post(this);
        }
    }
}
