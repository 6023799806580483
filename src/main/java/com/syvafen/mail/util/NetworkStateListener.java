/*
 * Callback that NetworkMonitor invokes with its cached state after each refresh.
 */
package com.syvafen.mail.util;

public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkType networkType);
}
