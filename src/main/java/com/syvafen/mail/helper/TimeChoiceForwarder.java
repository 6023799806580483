/*
 * Adapter on a TimePickDialog's confirm button that forwards the picked start and end seconds and
 * the start minute to the caller's TimePickCallback.
 */
package com.syvafen.mail.helper;

import app.dialog.TimePickCallback;
import app.dialog.TimePickDialog;

/**
 * 回写转发器：把 {@link TimePickDialog} 的 choice 事件转给外部 {@link TimePickCallback}。
 */
class TimeChoiceForwarder implements TimePickCallback {

    /** 所属助手。 */
    final PushTimeHelper owner;

    /** 实际回调。 */
    final TimePickCallback listener;

    TimeChoiceForwarder(PushTimeHelper owner, TimePickCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePickDialog dialog, int buttonId, int startSeconds,
                          int endSeconds, long startMinute) {
        // Without a callback the event is simply dropped.
        if (listener != null) {
            listener.onTimeSet(dialog, buttonId, startSeconds, endSeconds, startMinute);
        }
    }
}
