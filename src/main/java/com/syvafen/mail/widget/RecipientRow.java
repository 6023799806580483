package com.syvafen.mail.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The rects that share one row of the recipient flow, left to right, and the row's lowest bottom.
 */
class RecipientRow {
    int bottom;
    final List<RecipientRect> rects = new ArrayList<RecipientRect>();

    void addRect(RecipientRect rect) {
        rects.add(rect);
    }
}
