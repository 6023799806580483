/*
 * Extracts one named entry from the archive the browser is showing, then opens it.
 * extractFirstEntry picks the zip or rar extractor from the extension of browser.sourceFile. It
 * reads the archive at browser.currentPath and writes into the entry's parent directory.
 * openExtracted then closes the wait dialog and does one of three things: reports failure, opens a
 * nested zip or rar in a new browser, or hands the first extracted file to FileOpener.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.filebrowser.ArchiveExtractor;
import app.filebrowser.FileOpener;
import app.filebrowser.RarExtractor;
import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

/**
 * A background task to extract an entry of an archive and open it
 */
class ArchiveOpenTask extends AsyncTask<Void, Void, ArrayList<File>> {

    private File archiveFile;
    private WaitDialog progressDialog;
    final FileBrowser browser;

    public ArchiveOpenTask(FileBrowser browser, File archiveFile) {
        this.browser = browser;
        this.archiveFile = archiveFile;
        this.progressDialog = new WaitDialog(browser);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setPrompt(browser.getResources().getString(R.string.fo_file_brower_dempress_please_wait));
        progressDialog.show();
    }

    @Override
    protected ArrayList<File> doInBackground(Void... params) {
        return extractFirstEntry(params);
    }

    @Override
    protected void onPostExecute(ArrayList<File> result) {
        openExtracted(result);
    }

    protected ArrayList<File> extractFirstEntry(Void... params) {
        ArrayList<File> result = null;
        try {
            String fileName = browser.sourceFile.getName();
            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and
            // the whole name is kept. For example "Mail.ZIP" gives "ZIP", which the
            // case-insensitive checks accept.
            fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (fileName.equalsIgnoreCase("zip")) {
                try {
                    // The last argument passes no charset for the entry's name.
                    result = ArchiveExtractor.extractNamedFile(new File(browser.currentPath), archiveFile.getParent(), archiveFile.getName(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileName.equalsIgnoreCase("rar")) {
                try {
                    result = RarExtractor.extractNamedFile(new File(browser.currentPath), archiveFile.getParent(), archiveFile.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A non-null result returns at once. Any null outcome that did not throw past the
            // inner catches sets hasPassword.
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        browser.hasPassword = true;
        return result;
    }

    protected void openExtracted(ArrayList<File> result) {
        try {
            progressDialog.cancel();

            if (result == null) {
                if (!browser.hasPassword) {
                    browser.showToast(R.string.fo_decompress_file_error);
                } else {
                    browser.showToast(R.string.fo_decompress_file_pswd);
                }
            } else if (result.isEmpty()) {
                browser.showToast(R.string.fo_filebrowser_zip_no_content);
            } else {
                // A nested zip or rar is browsed in a new browser instead of being opened. Any
                // other entry, including one with no extension, is opened from the first extracted
                // file.
                int dotIndex = archiveFile.getName().lastIndexOf(".");
                if (dotIndex != -1) {
                    String fileType = archiveFile.getName().substring(dotIndex + 1);
                    if ("zip".equalsIgnoreCase(fileType) || "rar".equalsIgnoreCase(fileType)) {
                        // The shared callback is cleared before the nested archive opens, so the
                        // current caller's listener is not started by the new listing.
                        FileBrowser.clearSharedCallback();
                        browser.openFileBrowser(archiveFile.getAbsolutePath());
                    } else
                        FileOpener.openByListener(browser, result.get(0).getAbsolutePath(), null, null);
                } else {
                    FileOpener.openByListener(browser, result.get(0).getAbsolutePath(), null, null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
