package com.syvafen.mail.widget;

import android.view.View;

/**
 * Told when a HorizontalListView moves a child view to its recycle heap, so the view can drop
 * what it holds (images) until it is reused.
 */
public interface ViewRecycleListener {
    void resetPreview(View view);
}
