/*
 * Lists an archive's contents by extracting it in the background, then fills the FileBrowser's
 * list with the extracted files. onPreExecute shows a cancellable wait dialog. loadArchive can
 * delete the browser's output directory first, then runs the rar or zip extractor. showResult
 * closes the dialog and either shows an error toast or rebuilds fileNames, fileList and the list
 * adapter. The cancelled flag is shared with the extractors and with ArchiveListDialog, so a back
 * press can stop extraction. Outcomes are passed through browser fields such as hasPassword, which
 * showResult reads to pick its toast.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.filebrowser.ArchiveExtractor;
import app.filebrowser.FileBrowserStats;
import app.filebrowser.RarExtractor;
import im.lightmail.lightmailcommoncomponents.view.ViewException;
import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

/**
 * A background task to read the content of archive
 */
class ArchiveListTask extends AsyncTask<Void, Void, ArrayList<File>> {

    private String archivePath;
    private String archiveType;
    private String outputPath;
    /**
     * Passed to both extractors and set by ArchiveListDialog on back press. It is read once more
     * at the end of loadArchive.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * When true, loadArchive deletes the browser's outputDir before extracting, and a back press
     * leaves the browser open instead of finishing it.
     */
    boolean clearExisting;
    private WaitDialog progressDialog;
    final FileBrowser browser;

    public ArchiveListTask(FileBrowser browser, String archivePath, String outputPath, String archiveType, boolean clearExisting) {
        this.browser = browser;
        this.archivePath = archivePath;
        this.outputPath = outputPath;
        this.archiveType = archiveType;
        this.clearExisting = clearExisting;
        // The browser serves as both the dialog's Context and the FileBrowser it may finish.
        this.progressDialog = new ArchiveListDialog(this, browser, browser);
        this.progressDialog.setDismissable(true);
    }

    @Override
    protected void onCancelled(ArrayList<File> result) {
        handleCancelled(result);
    }

    protected void handleCancelled(ArrayList<File> result) {
        // Clear the list so a partly extracted result is not kept after cancellation; a null
        // result needs no clearing.
        if (result != null) {
            result.clear();
        }
        super.onCancelled(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setPrompt(browser.getResources().getString(R.string.fo_file_brower_dempress_please_wait));
        progressDialog.show();
    }

    @Override
    protected ArrayList<File> doInBackground(Void... params) {
        return loadArchive(params);
    }

    protected ArrayList<File> loadArchive(Void... params) {
        ArrayList<File> result = null;
        // Existing output is removed before extraction, so the listing shows only this archive's
        // files.
        if (clearExisting && browser.outputDir.exists()) {
            FileBrowser.deleteRecursive(browser.outputDir.getAbsolutePath());
        }
        long time = System.currentTimeMillis();
        // The rar branch is chosen from the archiveType argument. The zip branch below checks
        // browser.extension instead.
        if ("rar".equalsIgnoreCase(archiveType)) {
            try {
                ArrayList<File> extracted = RarExtractor.extract(archivePath, outputPath, cancelled);
                FileBrowserStats.trackCompressUncompressTime("rar", System.currentTimeMillis() - time);
                result = extracted;
            } catch (Exception e) {
                e.printStackTrace();
                FileBrowserStats.trackCompressUncompressFail("rar");
                return result;
            }
        } else if ("zip".equalsIgnoreCase(browser.extension)) {
            try {
                ArrayList<File> extracted = ArchiveExtractor.extractZip(archivePath, outputPath, browser.pendingCharset, cancelled);
                // The pending charset is cleared only after a successful zip extraction, so it
                // applies to a single attempt.
                browser.pendingCharset = null;
                FileBrowserStats.trackCompressUncompressTime("zip", System.currentTimeMillis() - time);
                result = extracted;
            } catch (ViewException je) {
                FileBrowserStats.trackCompressChangeCodingFormatFail();
                return new ArrayList<File>();
            } catch (Throwable e) {
                e.printStackTrace();
                FileBrowserStats.trackCompressUncompressFail("zip");
                browser.encodeFailed = true;
                return result;
            }
        }

        // Reached only when an extractor returned null without throwing. A null that was not
        // caused by cancellation is treated as a password-protected archive.
        if (result == null && !cancelled.get())
            browser.hasPassword = true;

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<File> result) {
        showResult(result);
    }

    protected void showResult(ArrayList<File> result) {
        try {
            // The dialog is closed first on every path, so it never stays up after the task ends.
            progressDialog.cancel();
            if (result == null) {
                if (!browser.hasPassword) {
                    browser.showToast(R.string.fo_decompress_file_error);
                } else {
                    browser.showToast(R.string.fo_decompress_file_pswd);
                }
            } else {
                if (result.isEmpty()) {
                    browser.showToast(R.string.fo_filebrowser_zip_no_content);
                }
                browser.fileList.clear();
                // Entries are turned into paths relative to the output directory and sorted. Each
                // path is then resolved against outputDir, so fileNames[i] and fileList.get(i)
                // always describe the same file.
                browser.fileNames = browser.toRelativePaths(result);
                Arrays.sort(browser.fileNames, browser.nameComparator);
                for (String path : browser.fileNames) {
                    File f = new File(browser.outputDir.getAbsolutePath(), path);
                    browser.fileList.add(f);
                }
                browser.fileListView.setAdapter(new FileListAdapter(browser));
                browser.fileListView.setOnItemClickListener(browser);
                // The static callback, if one is set, is told the listing is ready only after the
                // adapter is in place.
                if (FileBrowser.sharedCallback != null) {
                    FileBrowser.sharedCallback.onStart();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
