/*
 * Gathers the picker's selected items on a background thread, then, back on the UI thread, hands
 * them to the caller and closes the activity. FilePickerActivity.finish shows a non-dismissable
 * WaitingDialog and starts this task. doInBackground builds the list through FilePickerUtils, and
 * onPostExecute passes it to deliverResult, which sets the result, resets the picker, dismisses
 * the dialog and ends the activity. The activity and dialog are shared with the UI thread for the
 * whole run.
 */
package im.lightmail.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import im.lightmail.simple.ui.view.FilePicker.FileInfo;
import im.lightmail.simple.ui.view.FilePicker.FilePickerUtils;
import im.lightmail.simple.ui.view.FilePicker.WaitingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Asynchronize the loading of file paths and images size.
 * when load complete, dismiss the dialog and finish the activity with the paths.
 *
 */
class FileLoadTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    /**
     * The hosting activity: the task reads its copyPath and pickerView and ends it through
     * superFinish.
     */
    final FilePickerActivity activity;
    /**
     * Shown by FilePickerActivity.finish before execute and dismissed only in deliverResult.
     */
    final WaitingDialog dialog;

    FileLoadTask(FilePickerActivity activity, WaitingDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Runs on the AsyncTask worker thread, not the UI thread.
     */
    @Override
    protected ArrayList<FileInfo> doInBackground(Void... params) {
        return collectSelectedItems(params);
    }

    /**
     * Runs on the UI thread after doInBackground returns, which is why the views and the activity
     * are touched only from here on.
     */
    @Override
    protected void onPostExecute(ArrayList<FileInfo> result) {
        deliverResult(result);
    }

    /**
     * FilePickerActivity.finish, when the picker is ready and the type is not 5, shows a new
     * dialog and starts a new FileLoadTask. Ending the activity therefore has to go through
     * superFinish rather than finish.
     */
    protected void deliverResult(ArrayList<FileInfo> result) {
        // Deliver the result
        Intent data = new Intent();
        // Stored under "file_pick_result", the key that PickModeActivity.onActivityResult reads
        // back with getParcelableArrayListExtra.
        data.putParcelableArrayListExtra("file_pick_result", result);
        activity.setResult(Activity.RESULT_OK, data);
        // The reset comes after collectSelectedItems has already read getAllSelectedItems in the
        // background, so it cannot affect the list being returned.
        activity.pickerView.reset();
        dialog.dismiss();
        // Activity need to superclass, otherwise recursion happens
        activity.superFinish();
    }

    /**
     * Chooses between two FilePickerUtils calls based on copyPath. When it names an existing,
     * readable file or directory, the selection goes to loadImageInfos together with that path;
     * when it is null, missing or unreadable, the selection goes to readImageSizes alone. For
     * example, FilePickClickListener launches with a null path, so copyPath is null, f stays null
     * and readImageSizes is used.
     */
    protected ArrayList<FileInfo> collectSelectedItems(Void... params) {
        File f = null;
        if (activity.copyPath != null) {
            f = new File(activity.copyPath);
        }
        ArrayList<FileInfo> result = null;
        if (f != null && f.exists() && f.canRead()) {
            result = FilePickerUtils.loadImageInfos(
                    activity.pickerView.getAllSelectedItems(), activity.copyPath);
        } else {
            result = FilePickerUtils.readImageSizes(activity.pickerView.getAllSelectedItems());
        }

        return result;
    }
}
