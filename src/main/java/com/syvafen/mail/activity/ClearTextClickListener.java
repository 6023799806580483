package com.syvafen.mail.activity;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final AutoAccountSetupActivity activity;
    ClearTextClickListener(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void onClick(View v) {
        // This also fires EmailTextWatcher, which hides the clear button unless restoringState is
        // set.
        activity.emailAddrInput.setText("");
    }
}
