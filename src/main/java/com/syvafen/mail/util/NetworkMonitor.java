/*
 * Tracks the device's connection type in a process-wide singleton and tells registered listeners
 * after each refresh. The instance is created when the class is first used. Its constructor reads
 * the state, asks HybridAlarmUtil for a timed refresh broadcast, and registers
 * NetworkChangeReceiver for connectivity changes and that timed action. Each broadcast calls
 * refreshNetworkState, which stores the result of getCurrentNetwork in currentState and notifies
 * listeners, and the timed broadcast also reschedules the alarm.
 */
package com.syvafen.mail.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.syvafen.mail.application.LightMailApplication;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public final class NetworkMonitor {

    public static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private ConnectivityManager connectivityManager;
    /**
     * WeakReference does not override equals, so adding the same listener twice stores two
     * entries, and that listener is then notified twice per refresh.
     */
    private HashSet<WeakReference<NetworkStateListener>> listeners;
    /**
     * Cached result of the last refresh; isNetworkAvailable reads it first.
     */
    private NetworkType currentState;

    private NetworkMonitor() {
        listeners = new HashSet<>();
        // connectivityManager must be set before refreshNetworkState runs, since getCurrentNetwork
        // calls it.
        connectivityManager = (ConnectivityManager) LightMailApplication.getInstance().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        logMessage("Init NetworkMonitor instance");
        refreshNetworkState();
        scheduleNetworkRefresh();
        registerReceivers();
    }

    /**
     * Accepts a cached connected state as is, but rechecks live when the cache says unavailable. A
     * missed connect event therefore does not report the network as down, while a missed
     * disconnect still reports it as available until the next refresh.
     */
    public boolean isNetworkAvailable() {
        logMessage("isNetworkAvailable() invoked.");
        NetworkType currentNT = currentState;
        if (NetworkType.UNAVAILABLE.equals(currentNT)) {
            logMessage("Current network is UNAVAILABLE, call getCurrentNetwork() to doubule check network state.");
            currentNT = getCurrentNetwork();
        }
        logMessage("network state is " + currentNT);
        return !NetworkType.UNAVAILABLE.equals(currentNT);
    }

    /**
     * Connected Wi-Fi wins even if another network is active. Otherwise any connected active
     * network counts as NON_WIFI, and everything else is UNAVAILABLE.
     */
    public NetworkType getCurrentNetwork() {
        logMessage("getCurrentNetwork() invoked.");

        NetworkType currentNetworkType = NetworkType.UNAVAILABLE;
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            currentNetworkType = NetworkType.WIFI;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                currentNetworkType = NetworkType.NON_WIFI;
            }
        }
        logMessage("Return value is " + currentNetworkType);
        return currentNetworkType;
    }

    public void addListener(NetworkStateListener listener) {
        if (listener != null) {
            listeners.add(new WeakReference<NetworkStateListener>(listener));
        }
    }

    /**
     * Removes every entry for the listener, plus any cleared references met along the way.
     */
    public void removeListener(NetworkStateListener listener) {
        if (listener != null) {
            Iterator<WeakReference<NetworkStateListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<NetworkStateListener> weakRef = it.next();
                NetworkStateListener ref = weakRef.get();
                if (ref == null || ref.equals(listener)) {
                    it.remove();
                }
            }
        }
    }

    private void notifyListeners() {
        // Iterates over a copy so that entries can be removed from listeners, and listeners can
        // add or remove themselves in callbacks, without disturbing the loop.
        HashSet<WeakReference<NetworkStateListener>> snapshotOfListeners = new HashSet<>(listeners);
        for (WeakReference<NetworkStateListener> weakRef : snapshotOfListeners) {
            NetworkStateListener listener = weakRef.get();
            if (listener == null) {
                listeners.remove(weakRef);
            } else {
                // Listeners receive the cached state even when it has not changed since the last
                // refresh.
                listener.onNetworkStateChanged(currentState);
            }
        }
    }

    final void refreshNetworkState() {
        logMessage("refreshCurrentNetworkState() method invoked");
        currentState = getCurrentNetwork();
        logMessage("After refreshing current network state is " + currentState);
        notifyListeners();
    }

    final void scheduleNetworkRefresh() {
        logMessage("Register alarm for network refreshing.");
        // The time value is 4 minutes 30 seconds, that is 4 * 60000 + 30000 = 270000 ms;
        // NetworkChangeReceiver calls this again on each timed broadcast.
        HybridAlarmUtil.registerAlarm("com.syvafen.mail.TIMING_NETWORK_REFRESH",
                4 * DateUtils.MINUTE_IN_MILLIS + 30 * DateUtils.SECOND_IN_MILLIS, null);
    }

    private void registerReceivers() {
        logMessage("Register broadcastReceiver for action android.net.conn.CONNECTIVITY_CHANGE and com.syvafen.mail.TIMING_NETWORK_REFRESH");
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.syvafen.mail.TIMING_NETWORK_REFRESH");
        // Called only from the constructor, so one receiver is registered per instance.
        LightMailApplication.getInstance().registerReceiver(new NetworkChangeReceiver(), intentFilter);
    }

    /**
     * Appends this instance's toString() in brackets to each message before passing it to
     * AppLogger.logNetworkMonitor.
     */
    void logMessage(String msg) {
        StringBuilder prefixBuilder = new StringBuilder();
        prefixBuilder.append(msg).append(" [" + toString()).append("]");
        AppLogger.logNetworkMonitor(prefixBuilder.toString());
    }
}
