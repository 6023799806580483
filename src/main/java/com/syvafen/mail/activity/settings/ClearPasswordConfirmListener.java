/*
 * Unlock result callback created by SetPasswordClickListener: a successful unlock opens the
 * account password update screen from the activity it is given, and a failed unlock does nothing.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;

import com.syvafen.mail.helper.UnlockResultCallback;

class ClearPasswordConfirmListener implements UnlockResultCallback {
    final SetPasswordClickListener owner;

    ClearPasswordConfirmListener(SetPasswordClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Activity activity) {
        UpdateAccountPasswordActivity.start(activity);
    }

    @Override
    public void onFailure(Activity activity) {

    }
}
