/*
 * Click listener that saves the ViewPagerActivity's current image only when external storage is
 * mounted. Otherwise it shows the save error.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.os.Environment;
import android.view.View;

class ViewPagerStorageClick implements View.OnClickListener {
    final ViewPagerActivity activity;

    ViewPagerStorageClick(ViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            activity.showSaveError();
        } else {
            activity.saveCurrentImage();
        }
    }
}
