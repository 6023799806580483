/*
 * Caches one child row's views plus the contact's name, address and avatar key for the click
 * listener.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder{
	View root;
	View dividerAbove;
	View dividerBelow;
	ImageView portrait;
	TextView nickName;
	TextView address;
	View checkbox;
	String contactName;
	String contactAddress;
	String avatarKey;
	TextView separatorIndex;
}
