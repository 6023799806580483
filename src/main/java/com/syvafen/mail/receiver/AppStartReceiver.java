/*
 * Broadcast receiver with an empty onReceive, so every intent delivered to it is ignored.
 */
package com.syvafen.mail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppStartReceiver extends BroadcastReceiver {
    public AppStartReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
