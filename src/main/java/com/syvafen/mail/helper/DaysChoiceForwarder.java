/*
 * Adapter registered on a DatePickDialog's confirm button that hands each day-selection event to
 * the caller's DatePickCallback.
 */
package com.syvafen.mail.helper;

import app.dialog.DatePickCallback;
import app.dialog.DatePickDialog;
import app.dialog.Weekday;

import java.util.Set;

/**
 * 回写转发器：把 {@link DatePickDialog} 的 choice 事件转给外部 {@link DatePickCallback}。
 */
class DaysChoiceForwarder implements DatePickCallback {

    /** 所属助手。 */
    final PushTimeHelper owner;

    /** 实际回调。 */
    final DatePickCallback listener;

    DaysChoiceForwarder(PushTimeHelper owner, DatePickCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onDateSelected(DatePickDialog dialog, int buttonId, Set<Weekday> daySet) {
        // Passes dialog, button id and day set through unchanged; listener must not be null here.
        listener.onDateSelected(dialog, buttonId, daySet);
    }
}
