/*
 * Runnable that recursively deletes the file browser's output directory, using its absolute path.
 */
package im.lightmail.lightmailcommoncomponents.activity;

class ScanPathRunnable implements Runnable {
    final FileBrowser browser;

    ScanPathRunnable(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        FileBrowser.deleteRecursive(browser.outputDir.getAbsolutePath());
    }
}
