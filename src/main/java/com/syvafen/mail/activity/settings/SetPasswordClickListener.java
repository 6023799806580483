/*
 * Click handler that asks the shared lock manager for an unlock and, through a
 * ClearPasswordConfirmListener, opens the password update screen only when that unlock succeeds.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.helper.UnlockResultCallback;

class SetPasswordClickListener implements View.OnClickListener {
    final SetPasswordMainActivity activity;

    SetPasswordClickListener(SetPasswordMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UnlockResultCallback resultCallback = new ClearPasswordConfirmListener(this);
        AppLockManager lockManager = AppLockManager.INSTANCE;
        lockManager.requireUnlockWithResult(activity, false, resultCallback);
    }
}
