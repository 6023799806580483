/*
 * Opens FilePickerActivity in folder-pick mode, type 5, when its button is clicked.
 */
package im.lightmail.filepicker;

import android.view.View;

/**
 * Pick folder click listener class.
 *
 */
class FolderPickClickListener implements View.OnClickListener {

    final PickModeActivity activity;

    FolderPickClickListener(PickModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Uses request code 2, like the file button, and passes modeChanged as the night-theme
        // flag.
        FilePickerActivity.launchFolderPicker(activity, 2, activity.modeChanged);
    }

}
