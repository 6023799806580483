/*
 * Wait dialog for a BitmapLoadTask. A back press, only while the dialog is showing, finishes the
 * painter activity with RESULT_CANCELED and cancels the load.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.app.Activity;
import android.content.Context;

import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

class BitmapLoadDialog extends WaitDialog {
    final BitmapLoadTask loader;

    BitmapLoadDialog(BitmapLoadTask loader, Context context) {
        super(context);
        this.loader = loader;
    }

    @Override
    public void onBackPressed() {
        if (this.isShowing()) {
            loader.activity.setResult(Activity.RESULT_CANCELED);
            loader.activity.finish();
            loader.cancel(true);
            super.onBackPressed();
        }
    }
}
