/*
 * Lets the user choose file and view modes with two radio groups, then launch FilePickerActivity
 * for files or for a folder and log what comes back. Every radio change goes through
 * PickModeCheckListener, which writes fileMode, viewMode and modeChanged on this activity. The two
 * button listeners read modeChanged when launching. Both launches use request code 2, and
 * onActivityResult handles them alike.
 */
package im.lightmail.filepicker;

import com.syvafen.mail.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioGroup;

import im.lightmail.simple.ui.view.FilePicker.FileInfo;

import java.util.ArrayList;

/**
 * Pick mode activity. used to select file mode and view mode, etc.
 *
 */
public class PickModeActivity extends Activity  {

    /**
     * Set to 1 to 4 by PickModeCheckListener; it stays 0 until a file-mode button is checked.
     */
    int fileMode;
    /**
     * Set to 0 to 2 by PickModeCheckListener; it is also 0 before any view-mode button is checked.
     */
    int viewMode;
    /**
     * False until the first radio change, then true for good. Both click listeners pass it as the
     * picker's night-theme flag.
     */
    boolean modeChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fp_view_mode_pick);

        RadioGroup fileModeGroup = (RadioGroup) findViewById(R.id.fp_file_mode);
        RadioGroup viewModeGroup = (RadioGroup) findViewById(R.id.fp_view_mode);
        Button filePick = (Button) findViewById(R.id.fp_file_pick);
        Button folderPick = (Button) findViewById(R.id.fp_folder_pick);
        // One listener serves both groups, because the checked id alone tells which field to set.
        final PickModeCheckListener checkListener = new PickModeCheckListener(this);
        viewModeGroup.setOnCheckedChangeListener(checkListener);
        fileModeGroup.setOnCheckedChangeListener(checkListener);
        filePick.setOnClickListener(new FilePickClickListener(this));
        folderPick.setOnClickListener(new FolderPickClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED is skipped, and FilePickerActivity.finish sends that code with null
        // data when the picker is not ready. The RESULT_OK paths in FilePickerActivity and
        // FileLoadTask each supply an Intent.
        if (resultCode != RESULT_CANCELED) {
            // A folder pick fills the two folder extras; after a file pick they are absent and are
            // logged as null.
            Log.i("PickModeActivity", "selected folder = "
                    + data.getStringExtra("file_pick_result_folder"));

            Log.i("PickModeActivity", "mapping folder = "
                    + data.getStringExtra("file_pick_result_mapping_folder"));
            ArrayList<FileInfo> results = data
                    .getParcelableArrayListExtra("file_pick_result");

            // After a folder pick, file_pick_result is absent, so results is null and the loop is
            // skipped.
            if (results != null) {
                for (FileInfo info : results) {
                    Log.i("PickModeActivity",
                            "path: " + info.getPath() + " : " + info.getCopiedPath() + " : " + info.getSize());
                }
            }
        }
    }

}
