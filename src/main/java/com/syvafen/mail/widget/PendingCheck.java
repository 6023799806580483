package com.syvafen.mail.widget;

/**
 * Base of the HorizontalListView's delayed touch checks: remembers the window attach count when
 * it is made, so a check posted before the list left its window is not acted on after.
 */
class PendingCheck {
    private final HorizontalListView owner;
    private final int originalAttachCount;

    PendingCheck(HorizontalListView owner) {
        this.owner = owner;
        this.originalAttachCount = owner.windowAttachCount();
    }

    boolean isStillCurrent() {
        return owner.windowAttachCount() == originalAttachCount;
    }
}
