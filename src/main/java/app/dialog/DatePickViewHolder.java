/*
 * Caches a date-pick row's views, kept as the row view's tag.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class DatePickViewHolder {
    View root;
    ImageView checkbox;
    TextView title;
    View divider;
}
