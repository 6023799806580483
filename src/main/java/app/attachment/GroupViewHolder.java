/*
 * Caches the views of one contact group header row for reuse.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder{
	TextView groupName;
	ImageView expandIndicator;
	View groupDividerAbove;
	View groupDividerBelow;
	View groupRoot;
}
