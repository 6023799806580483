/*
 * Caches the subviews of one notification row so they are looked up once per inflated view; each
 * group holds a wrapper plus either a name and switch, or a title, content and arrow.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class AccountNotifyHolder {
    TextView accountLabel;

    View pushWrapper;
    TextView pushName;
    ImageButton pushSwitch;

    View vibrationWrapper;
    TextView vibrationName;
    ImageButton vibrationSwitch;

    View soundWrapper;
    TextView soundName;
    ImageButton soundSwitch;

    View notificationSoundWrapper;
    TextView soundTitle;
    TextView soundContent;
    ImageView soundArrow;

    View pushTimeWrapper;
    TextView pushTimeTitle;
    TextView pushTimeContent;
    ImageView pushTimeArrow;

    View spaceWrapper;
    TextView spaceTitle;
    TextView spaceContent;
    ImageView spaceArrow;
}
