/*
 * Adapter on a PushTimeDialog's confirm button that passes the chosen interval to the caller's
 * PushTimeCallback.
 */
package com.syvafen.mail.helper;

import app.dialog.PushTimeCallback;
import app.dialog.PushTimeDialog;

/**
 * 回写转发器：把 {@link PushTimeDialog} 的 choice 事件转给外部 {@link PushTimeCallback}。
 */
class IntervalChoiceForwarder implements PushTimeCallback {

    /** 所属助手。 */
    final PushIntervalHelper owner;

    /** 实际回调。 */
    final PushTimeCallback listener;

    IntervalChoiceForwarder(PushIntervalHelper owner, PushTimeCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(PushTimeDialog dialog, int buttonId, long intervalMillis) {
        // A null callback turns the confirm event into a no-op.
        if (listener != null) {
            listener.onItemSelected(dialog, buttonId, intervalMillis);
        }
    }
}
