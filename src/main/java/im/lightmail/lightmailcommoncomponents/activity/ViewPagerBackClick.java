/*
 * Click listener that shares the ViewPagerActivity's current image by calling shareCurrentImage.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.View;

class ViewPagerBackClick implements View.OnClickListener {
    final ViewPagerActivity activity;

    ViewPagerBackClick(ViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareCurrentImage();
    }
}
