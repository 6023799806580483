/*
 * Click listener that asks the ViewPagerActivity to show the current image's details.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.View;

class ViewPagerActionClick implements View.OnClickListener {
    final ViewPagerActivity activity;

    ViewPagerActionClick(ViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showImageDetail();
    }
}
