/*
 * Handles reconnect alarms for one IDLERetryStrategy. After checking that the action and the
 * account and folder extras match the strategy, it either waits for the network by registering the
 * strategy as a network listener or, with a network present, counts the attempt and asks the
 * strategy's RetryScheduler to retry.
 */
package com.syvafen.mail.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkType;

public class IDLERetryStrategy$ReconnectAlarmReceiver extends
		BroadcastReceiver {

	final IDLERetryStrategy strategy;

	public IDLERetryStrategy$ReconnectAlarmReceiver(IDLERetryStrategy rs) {
		this.strategy = rs;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logPush("RecconnectAlarmReceiver onReceive."
						+ strategy.describe());

		// reconnectAction includes the strategy's hashCode, so alarms from other strategy
		// instances are ignored.
		if (intent == null || intent.getAction() == null
				|| !intent.getAction().equals(strategy.reconnectAction())) {
			return;
		}

		Bundle args = intent.getExtras();
		// Missing extras read as -1, which fails the match unless an id itself is -1.
		if (args == null
				|| args.getLong("intent_extra_key_account_id", -1) != strategy.account
						.getAccountId()
				|| args.getLong("intent_extra_key_folder_id", -1) != strategy.folder
						.getRowId()) {
			return;
		}

		if (NetworkType.UNAVAILABLE.equals(NetworkMonitor.INSTANCE
				.getCurrentNetwork())) {
			AppLogger
					.logPush(
							"Network unavailable. Pending this reconnect and monitor network."
									+ strategy.describe());
			// When the network returns, the strategy's onNetworkStateChanged schedules a reconnect
			// alarm with zero delay, which lands back in this method.
			NetworkMonitor.INSTANCE.addListener(strategy);
		} else {
			AppLogger
					.logPush(
							"Network Available. Add retry count and execute reconnect."
									+ strategy.describe());
			// A destroyed strategy neither counts nor retries.
			if (!strategy.destroyed.get()) {
				// Raised before scheduleRetry, so the next computeReconnectDelay call sees the
				// next attempt number, for example 2 after the first retry.
				strategy.reconnectCount.getAndIncrement();
				strategy.reconnector.scheduleRetry(strategy.account,
						strategy.folder, strategy.refreshInterval);
			}

		}

	}
}
