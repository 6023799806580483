/*
 * Click handler that removes the app lock password, shows a confirmation toast and closes the
 * password settings screen.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.util.ToastHelper;

class ClearPasswordClickListener implements View.OnClickListener {
    final SetPasswordMainActivity activity;

    ClearPasswordClickListener(SetPasswordMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Works on the shared INSTANCE, the same lock manager the settings header reads when
        // labelling its password row.
        AppLockManager lockManager = AppLockManager.INSTANCE;
        lockManager.clearPassword();
        String message = activity.getString(R.string.clear_password_ok);
        ToastHelper.showMessage(message, false);
        activity.finish();
    }
}
