package com.syvafen.mail.widget;

import android.graphics.Rect;

import app.mail.model.MailAddress;

/**
 * The tag of each child of an AddressContainer: what the child shows, its recipient and toggle
 * state, and the rectangle onMeasure gave it (null when it is not laid out).
 */
class AddressTag {
    AddressTagType type;
    MailAddress recipient;
    AddressState state;
    Rect bounds;
}
