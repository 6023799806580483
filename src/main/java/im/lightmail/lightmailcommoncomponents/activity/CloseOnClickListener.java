/*
 * Click listener that closes the given file browser activity by finishing it.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.View;

class CloseOnClickListener implements View.OnClickListener {
    final FileBrowser browser;

    CloseOnClickListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.finish();
    }
}
