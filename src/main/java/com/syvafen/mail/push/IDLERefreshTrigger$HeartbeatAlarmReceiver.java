/*
 * Receives heartbeat alarm broadcasts for one IDLE trigger and, after checking that the broadcast
 * belongs to that trigger and the trigger is still running, takes a wake lock and starts the
 * trigger's HeartbeatTask on a new thread.
 */
package com.syvafen.mail.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.ThreadPools;

public class IDLERefreshTrigger$HeartbeatAlarmReceiver extends
		BroadcastReceiver {

	final IDLERefreshTrigger trigger;

	public IDLERefreshTrigger$HeartbeatAlarmReceiver(
			IDLERefreshTrigger IDLERefreshTrigger) {
		this.trigger = IDLERefreshTrigger;
	}

	/**
	 * 1. Against the account Id and folder Id not the same Alarm </br>
	 * 2. Handle fire heartbeat </br>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logPush("HeartbeatAlarmReceiver onReceive"
						+ trigger.getTriggerDescription());

		// heartbeatAction includes the trigger's hashCode, so alarms meant for other trigger
		// instances are dropped here.
		if (intent == null || intent.getAction() == null
				|| !intent.getAction().equals(trigger.heartbeatAction())) {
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

		if (trigger.stopped.get()) {
			return;
		}

		// Released in HeartbeatTask's finally block.
		WakeLockDelegator.acquire(trigger.getTriggerDescription());
		// Reuses the single task created in doStart, so each alarm runs the same HeartbeatTask
		// instance.
		ThreadPools.executeInNewThread(trigger.heartbeatTask,
				trigger.buildPushTag("heartbeat"));
	
	}


}
