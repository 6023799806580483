package im.lightmail.filepicker;

import com.syvafen.mail.R;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import im.lightmail.simple.ui.view.FilePicker.FilePickerView;
import im.lightmail.simple.ui.view.FilePicker.WaitingDialog;
import im.lightmail.simple.ui.view.FilePicker.ThumbnailManager;

import java.io.File;

/**
 * Activity that hosts {@link FilePickerView}.
 *
 */
public class FilePickerActivity extends Activity {

    /**
     * Set in onCreate. FileLoadTask and both loader callbacks read it directly, so none of them
     * may run before onCreate assigns it.
     */
    FilePickerView pickerView;
    /**
     * Created with the activity but registered only when the pick type is 4.
     */
    LoaderManager.LoaderCallbacks<Cursor> imageLoaderCallbacks = new ImageLoaderCallbacks(this);
    LoaderManager.LoaderCallbacks<Cursor> videoLoaderCallbacks = new VideoLoaderCallbacks(this);
    /**
     * Null when launched by launchFolderPicker or with a null path. FileLoadTask then skips
     * copying and only reads sizes.
     */
    String copyPath;
    private int pickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setting cache size
        int size = getIntent().getIntExtra("cahce_size", -1);
        // The extra defaults to -1 when absent, so a missing, zero or negative size leaves the
        // thumbnail cache size unchanged.
        if (size > 0) {
            ThumbnailManager.setCacheSize(size);
        }

        // The style is applied before super.onCreate and setContentView, so every view inflated
        // below resolves its attributes from it.
        boolean night = getIntent().getBooleanExtra("theme_night", false);
        if(night){
            getTheme().applyStyle(R.style.fp_theme_n, true);
        }else {
            getTheme().applyStyle(R.style.fp_theme_l, true);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fp_main_layout);

        pickerView = (FilePickerView) findViewById(R.id.fp_file_picker_view);

        // Defaults to 4 (file picking) when the extra is absent. launchFolderPicker sends 5.
        pickType = getIntent().getIntExtra("file_pick_type", 4);


        pickerView.setFileType(pickType);

        pickerView.setViewMode(1);

        pickerView.setIsNightTheme(night);

        pickerView.show();

        copyPath = getIntent().getStringExtra("file_copy_path");

        // file picking (type 4) needs the image and video cursors
        if(pickType == 4){

            // Ids 1 and 2 keep the image and video loaders apart. Reusing one id would hand the
            // second call the first call's loader.
            getLoaderManager().initLoader(1, null, imageLoaderCallbacks);
            getLoaderManager().initLoader(2, null, videoLoaderCallbacks);
        }

    }

    /**
     * Launch this activity with given <b>requestCode</b>. The picked files from  activity
     * result will be stored in the intent.
     *
     * @param activity
     * @param requestCode used to differentiate multiple request from different caller
     * @param cacheSize the cache size to be used by this activity for thumbnails
     * @param path the path to which attachment copies should be made
     */
    public static void launchFilePicker(Activity activity, int requestCode, int cacheSize,
                                        File path, boolean night) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        // A null path becomes a null extra, which reads back as a null copyPath.
        intent.putExtra("file_copy_path", path == null ? null : path
                .getAbsolutePath());
        intent.putExtra("cahce_size", cacheSize);
        intent.putExtra("theme_night", night);
        intent.putExtra("file_pick_type", 4);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch folder picker
     *
     * @param activity
     * @param requestCode used to differentiate multiple request from different caller
     */
    public static void launchFolderPicker(Activity activity, int requestCode, boolean night) {
        Intent intent = new Intent(activity, FilePickerActivity.class);

        intent.putExtra("theme_night", night);
        intent.putExtra("file_pick_type", 5);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onBackPressed() {
        // The view decides. When it returns false the press is consumed and the activity stays
        // open.
        if (pickerView.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Not ready means cancelled, and the result carries no intent, so callers must check the
        // result code before reading extras.
        if (!pickerView.isReady()) {
            setResult(RESULT_CANCELED, null);
            pickerView.reset();
            super.finish();
            return;
        }

        if (pickType == 5){
            // if pick folder
            Intent data = new Intent();
            data.putExtra("file_pick_result_folder", pickerView.getSelectedFolder());
            data.putExtra("file_pick_result_mapping_folder",
                    pickerView.getMappingSelectedFolder());
            setResult(RESULT_OK, data);
            pickerView.reset();
            super.finish();
            return;
        }

        // File results are built off the main thread. The user cannot dismiss the dialog, and
        // FileLoadTask closes both the dialog and the activity.
        WaitingDialog dialog = new WaitingDialog(this);
        dialog.setDismissable(false);
        dialog.show();
        new FileLoadTask(this, dialog).execute();
    }

    /**
     * Bypasses the override above. FileLoadTask calls this so that finishing does not start
     * another task.
     */
    void superFinish() {
        super.finish();
    }
}
