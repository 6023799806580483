package com.syvafen.mail.widget;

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
        // Re-posts itself while the scroller runs. Once it stops, a deleting swipe removes its
        // item, then the swipe state is cleared and the list is notified.
        if (!layout.scroller.computeScrollOffset())
        {
            if (layout.swipeState == SwipeState.DELETING)
            {
                // removeItems takes a set, so the single swiped item is wrapped in one.
                Set<String> set = new HashSet<String>(1);
                set.add(layout.swipedItem);
                layout.fragmentView.removeItems(set);
            }
            layout.clearSwipeState();
            layout.fragmentView.notifyChanged();
        }
        else
        {
            layout.updateSettleScroll();
            layout.post(this);
        }
    }
}
