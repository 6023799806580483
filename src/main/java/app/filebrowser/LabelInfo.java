/*
 * Plain holder for a label's text and its icon drawable.
 */
package app.filebrowser;

import android.graphics.drawable.Drawable;

public class LabelInfo {
    public CharSequence text;
    public Drawable icon;
}
