package im.lightmail.lightmailcommoncomponents.activity;

import app.filebrowser.ToastUtils;
import app.resources.DimenRes;

class TopBarOffsetRunnable implements Runnable {
    final FileBrowser browser;
    final int offset;

    TopBarOffsetRunnable(FileBrowser browser, int offset) {
        this.browser = browser;
        this.offset = offset;
    }

    @Override
    public void run() {
        // The field named offset is passed as the text resource. The top bar height in pixels goes
        // as the third argument.
        ToastUtils.showTextRes(browser, offset, browser.getResources()
                .getDimensionPixelOffset(DimenRes.fo_top_bar_height), true);
    }
}
