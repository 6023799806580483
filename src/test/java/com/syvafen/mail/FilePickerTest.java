/*
 * Runs FilePickerActivity over a single primary storage volume registered on the StorageManager
 * shadow, drives it with item clicks and the top OK button, and reads the result intent it
 * finishes with. Each case launches the picker from the bare host activity; picker() then builds
 * it from the intent that launch recorded. The file case steps from the storage grid into Docs and
 * picks note.txt, while the folder case picks Docs straight from the listing.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.AdapterView;
import android.widget.ListView;

import im.lightmail.filepicker.FilePickerActivity;
import im.lightmail.simple.ui.view.FilePicker.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /**
     * The Docs folder under the external storage root; storage() creates it, with note.txt inside,
     * before each case.
     */
    File docs;
    Activity host;

    /** The device's storage: one mounted volume at the external storage dir, with Docs/note.txt. */
    @Before
    public void storage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        docs.mkdirs();
        Files.writeString(new File(docs, "note.txt").toPath(), "hello");
        // Registering the volume on the shadow is what lets the picker see storage rooted at the
        // external storage dir.
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the host's next started intent, so each launch must be followed by exactly one call.
     */
    FilePickerActivity picker() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /**
     * Builds a fresh row view for the click and passes the position as both position and id.
     */
    static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void browsingTheStorageAndPickingAFileReturnsIt() throws Exception {
        FilePickerActivity.launchFilePicker(host, 2, 1 << 20, null, false);
        FilePickerActivity picker = picker();
        tap(picker.findViewById(R.id.fp_gridview), 3); // "SD card"
        ListView list = picker.findViewById(R.id.fp_listview);
        // One row, because the volume root holds only the Docs folder made in storage().
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0); // Docs
        // Position 0 again, now in the listing opened by the previous tap, where note.txt is the
        // only entry.
        tap(list, 0); // note.txt
        picker.findViewById(R.id.fp_picker_view_top_ok).performClick();
        // The picker may finish after the click returns, so the result is read only once
        // isFinishing is true.
        Wait.until("the picker to finish", picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<FileInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("file_pick_result");
        assertEquals(new File(docs, "note.txt").getPath(), picked.get(0).getPath());
    }

    @Test
    public void pickingAFolderReturnsItsPathAndItsNameUnderTheStorage() throws Exception {
        FilePickerActivity.launchFolderPicker(host, 3, true);
        FilePickerActivity picker = picker();
        // The folder picker opens straight on the volume's listing, so Docs is at position 0 with
        // no grid step.
        tap(picker.findViewById(R.id.fp_listview), 0); // Docs
        picker.findViewById(R.id.fp_picker_view_top_ok).performClick();

        // No wait here: the result is read right after the OK click.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(docs.getPath(), result.getStringExtra("file_pick_result_folder"));
        // The mapped path swaps the volume root for the localized internal storage label, so
        // root/Docs becomes the label followed by /Docs.
        assertEquals(picker.getString(R.string.fp_internal_storage) + "/Docs",
                result.getStringExtra("file_pick_result_mapping_folder"));
    }
}
