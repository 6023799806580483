/*
 * Caches the row, icon, title, subtitle, date and action views of one sender row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AttachmentSenderHolder {
    View rowView;

    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    TextView dateView;

    View actionWrapper;
    ImageView actionIcon;
}
