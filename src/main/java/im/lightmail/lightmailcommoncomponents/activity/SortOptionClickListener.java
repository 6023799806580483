/*
 * Click handler for the encoding dialog. The clicked item picks an entry of
 * ArchiveExtractor.ENCODINGS: the middle item picks 1, the bottom item picks 2, and anything else
 * picks 0. The choice is stored as the browser's pendingCharset and the change is recorded in
 * stats. A new ArchiveListTask then relists sourceFile into outputDir, and finally the dialog is
 * dismissed.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.view.View;

import app.filebrowser.ArchiveExtractor;
import app.filebrowser.FileBrowserStats;

class SortOptionClickListener implements View.OnClickListener {
    final FileBrowser browser;

    SortOptionClickListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        int charsetIdx = 0;

        if (v.getId() == R.id.fo_menu_middle) {
            charsetIdx = 1;
        } else if (v.getId() == R.id.fo_menu_bottom) {
            charsetIdx = 2;
        }

        browser.pendingCharset = ArchiveExtractor.ENCODINGS[charsetIdx];

        FileBrowserStats.trackCompressChangeCodingFormat();

        new ArchiveListTask(browser, browser.sourceFile.getAbsolutePath(),
                browser.outputDir.getAbsolutePath(), browser.extension,
                true).execute();

        browser.encodeDialog.cancel();
    }
}
