/*
 * Forwards each connectivity or timed broadcast to NetworkMonitor, which logs it and refreshes its
 * state; only the timed action also schedules the next timed refresh.
 */
package com.syvafen.mail.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.INSTANCE.logMessage("Receive broadcast, action is " + intent.getAction());
        NetworkMonitor.INSTANCE.refreshNetworkState();
        if ("com.syvafen.mail.TIMING_NETWORK_REFRESH".equals(intent.getAction())) {
            NetworkMonitor.INSTANCE.scheduleNetworkRefresh();
        }
    }
}
