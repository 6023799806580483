/*
 * Receives polling alarm broadcasts for one PollingRefreshTrigger. After matching the account and
 * folder extras and checking the trigger is still running, it either registers the trigger to hear
 * when the network returns or takes a wake lock and runs the trigger's PollingTask on a new
 * thread.
 */
package com.syvafen.mail.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkType;
import com.syvafen.mail.util.ThreadPools;

public class PollingRefreshTrigger$PollingAlarmReceiver extends
		BroadcastReceiver {

	final PollingRefreshTrigger trigger;

	public PollingRefreshTrigger$PollingAlarmReceiver(
			PollingRefreshTrigger pollingRefreshTrigger) {
		this.trigger = pollingRefreshTrigger;
	}

	/**
	 * 1. Against the account Id and folder Id not the same Alaram </br>
	 * 2. Handle fire polling signal
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logPush("PollingAlarmReceiver onReceive."
						+ trigger.getTriggerDescription());
		// Only null intents are rejected here; the action string is not compared, so selection by
		// action rests on the IntentFilter the trigger registered.
		if (intent == null) {
			return;
		}
		Bundle args = intent.getExtras();
		// Missing extras read as -1, which fails the match unless an id itself is -1.
		if (args == null
				|| args.getLong("intent_extra_key_account_id", -1) != trigger.accountInfo
						.getAccountId()
				|| args.getLong("intent_extra_key_folder_id", -1) != trigger.folderInfo
						.getRowId()) {
			return;
		}

		// Alarms that fire after stop are ignored.
		if (trigger.stopped.get()) {
			return;
		}

		if (NetworkType.UNAVAILABLE.equals(NetworkMonitor.INSTANCE
				.getCurrentNetwork())) {
			AppLogger.logPush("Network unavailable. Pending this polling and monitor network."
							+ trigger.getTriggerDescription());
			// The trigger's onNetworkStateChanged runs the poll once a network is available again,
			// so this alarm is deferred, not dropped.
			NetworkMonitor.INSTANCE.addListener(trigger);
		} else {
			// Keeps the device awake until the new polling thread runs.
			WakeLockDelegator.acquire(trigger.getTriggerDescription());
			ThreadPools.executeInNewThread(trigger.pollingTask,
					trigger.buildPushTag("polling"));
		}
		
	}


}
