/*
 * Runnable that calls ToastUtils.showTextRes on the browser with the stored int, the pixel height
 * of fo_top_bar_height and true. This lets that toast be shown whenever the runnable runs.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import app.filebrowser.ToastUtils;

class TopBarOffsetRunnable implements Runnable {
    final FileBrowser browser;
    final int offset;

    TopBarOffsetRunnable(FileBrowser browser, int offset) {
        this.browser = browser;
        this.offset = offset;
    }

    @Override
    public void run() {
        ToastUtils.showTextRes(browser, offset, browser.getResources()
                .getDimensionPixelOffset(R.dimen.fo_top_bar_height), true);
    }
}
