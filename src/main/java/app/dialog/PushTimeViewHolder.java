/*
 * Caches a push-time row's views, kept as the row view's tag.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PushTimeViewHolder {
    View root;
    TextView name;
    ImageView selectButton;
    View divider;
}
