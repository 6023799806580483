/*
 * Opens FilePickerActivity in file-pick mode when its button is clicked.
 */
package im.lightmail.filepicker;

import android.view.View;

/**
 * Pick file click listener class.
 *
 */
class FilePickClickListener implements View.OnClickListener {

    final PickModeActivity activity;

    FilePickClickListener(PickModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses request code 2 and a null copy path, so FileLoadTask takes the readImageSizes
        // branch. The last argument is the night-theme flag, taken here from modeChanged.
        FilePickerActivity.launchFilePicker(activity, 2, 20971520, null, activity.modeChanged);
    }

}
