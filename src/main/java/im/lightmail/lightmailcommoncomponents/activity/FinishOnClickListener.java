/*
 * Click listener that closes the given attachment detail activity by finishing it.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final AttachmentDetail detail;

    FinishOnClickListener(AttachmentDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        detail.finish();
    }
}
