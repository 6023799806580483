/*
 * Sets the update fragment's checkFinished flag when the update check completes. The spinner
 * listener reads that flag at the end of its next cycle.
 */
package app.ui;

import com.syvafen.mail.helper.BccAccountListener;

/** Listener for update check. */
class UpdateCheckCallback implements BccAccountListener {
    final UpdateCheckFragment fragment;

    UpdateCheckCallback(UpdateCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckFinished() {
        fragment.checkFinished = true;
    }
}
