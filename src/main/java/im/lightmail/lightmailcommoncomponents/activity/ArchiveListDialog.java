/*
 * Wait dialog for an ArchiveListTask. A back press stops the task, closes the dialog, and finishes
 * the browser unless the task was clearing an existing output directory.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.content.Context;

import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

/**
 * A wait dialog showing at the beginning of ArchiveListTask
 */

class ArchiveListDialog extends WaitDialog {
    final ArchiveListTask task;
    final FileBrowser browser;

    ArchiveListDialog(ArchiveListTask task, Context context, FileBrowser browser) {
        super(context);
        this.task = task;
        this.browser = browser;
    }

    @Override
    public void onBackPressed() {
        // Set the shared flag before cancel() so the extractors polling it can stop, and so
        // loadArchive does not read a null result as a password failure.
        task.cancelled.set(true);
        if (!task.isCancelled()) {
            task.cancel(true);
        }
        super.onBackPressed();

        if (!task.clearExisting)
            task.browser.finish();
    }
};
