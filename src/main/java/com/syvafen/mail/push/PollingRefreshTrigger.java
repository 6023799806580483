/*
 * Pushes new mail for one account folder by periodic polling instead of IDLE. Starting registers a
 * polling alarm receiver under an action unique to this instance and runs PollingTask at once;
 * scheduleNextPolling sets the next alarm, whose delay comes from the account's sync priority and
 * failCount. With no network, the receiver defers the poll by registering this trigger as a
 * network listener, and onNetworkStateChanged runs the poll when the network returns. Stopping
 * unregisters the receiver, cancels the alarm and drops the network listener.
 */
package com.syvafen.mail.push;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import app.mail.model.Account;
import app.mail.model.MailFolder;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.helper.PushIntervalHelper;
import com.syvafen.mail.helper.SyncPriority;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.HybridAlarmUtil;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.NetworkStateListener;
import com.syvafen.mail.util.NetworkType;
import com.syvafen.mail.util.ThreadPools;

import java.util.concurrent.atomic.AtomicInteger;

class PollingRefreshTrigger extends RefreshTrigger implements
		NetworkStateListener {

	/**
	 * Polling intervals in seconds: 2m, 2m, 3m, 3m, 4.5m and 4.5m afterwards </br>
	 * Check interval while connection failure or Login/select action failure
	 */
	private static final long[] pollingBackoffSeconds = new long[] { 120, 120,
			180, 180, 270 };

	/**
	 * One instance, created in doStart, is reused by the receiver and by onNetworkStateChanged for
	 * every poll.
	 */
	PollingTask pollingTask;
	private BroadcastReceiver pollingReceiver;

	/**
	 * Zero means no recent failure; computePollingInterval reads it and sets it back to 0 when the
	 * priority changes, and nothing in this file increments it.
	 */
	AtomicInteger failCount = new AtomicInteger(0);
	/**
	 * Null before the first interval computation, so that first computation never resets
	 * failCount.
	 */
	private SyncPriority lastPriority;

	PollingRefreshTrigger(Account account, MailFolder folder, long latestUid) {
		super(account, folder, latestUid);
	}

	@Override
	protected void doStart() {

		AppLogger.logPush("PollingRefreshTrigger OnStart called"
						+ getTriggerDescription());

		// Created before the receiver is registered and before the first run, since both use it.
		pollingTask = new PollingTask(this);
		pollingReceiver = new PollingRefreshTrigger$PollingAlarmReceiver(this);
		LightMailApplication.getInstance().registerReceiver(pollingReceiver,
				new IntentFilter(pollingAction()));
		AppLogger.logPush(
				"BroadcastReceiver is register for action " + pollingAction()
						+ getTriggerDescription());

		// Taken before the first poll thread starts so the device stays awake until it runs.
		WakeLockDelegator.acquire(getTriggerDescription());
		ThreadPools.executeInNewThread(pollingTask,
				buildPushTag("polling"));

	}

	@Override
	protected void doStop() {
		AppLogger.logPush("PollingRefreshTrigger OnStop called"
						+ getTriggerDescription());
		// Null when doStart never ran.
		if (pollingReceiver != null) {
			LightMailApplication.getInstance().unregisterReceiver(
					pollingReceiver);
			AppLogger.logPush(
					"BroadcastReceiver is unregistered for action "
							+ pollingAction() + getTriggerDescription());
		}

		AppLogger.logPush("Polling Alarm is canceled"
						+ getTriggerDescription());
		HybridAlarmUtil.cancelAlarm(pollingAction());

		// Removes the listener in case the trigger was stopped while waiting for the network.
		NetworkMonitor.INSTANCE.removeListener(this);
	}

	/**
	 * computePollingInterval runs twice here, once for the log and once for the alarm; its
	 * lastPriority update and any failCount reset happen in the first call.
	 */
	final void scheduleNextPolling() {
		AppLogger.logPush(
				"Schedule next polling in " + computePollingInterval() + "ms"
						+ getTriggerDescription());
		// The ids the polling receiver compares before acting.
		Bundle args = new Bundle();
		args.putLong("intent_extra_key_account_id",
				accountInfo.getAccountId());
		args.putLong("intent_extra_key_folder_id",
				folderInfo.getRowId());

		HybridAlarmUtil.scheduleAlarm(pollingAction(),
				computePollingInterval(), args);
		AppLogger.logPush(
				"Register next polling alarm. Intent Action: "
						+ pollingAction() + getTriggerDescription());
	}

	/**
	 * 当前策略为</br>
	 * 1.如果没有发生连接错误，Login/SELECT失败，POLLING间隔由优先级决定（HIGH为120s，NORMAL为180s，其他为默认INTERVAL）。</br>
	 * 2.如果发生连接错误，Login/SELECT失败，POLLING间隔为120s,120s,180s,180s,270s,之后为270s。</br>
	 * HIGH_HIGH优先级的POLLING间隔始终为30s。
	 */
	private long computePollingInterval() {
		SyncPriority priority = NewMailNotifier.priorityOf(accountInfo);
		AppLogger.logPush("CheckNewmailPriority is " + priority
						+ "; Last priority is " + lastPriority
						+ getTriggerDescription());

		// Reset Failure Count while Priority Changed.
		if (lastPriority != null && !lastPriority.equals(priority)) {
			AppLogger
					.logPush(
							"CheckNewMailPushSpeed changed, reset mAuthOrSELECTFailCount 0."
									+ getTriggerDescription());
			failCount.set(0);
		}

		lastPriority = priority;

		long interval = 0;

		// Read once so both branches below use the same value even if another thread changes
		// failCount.
		int lastFailCount = failCount.get();
		if (lastFailCount == 0) {

			if (SyncPriority.HIGH_HIGH.equals(priority)) {
				interval = 30 * 1000;

			} else if (SyncPriority.HIGH.equals(priority)) {
				interval = 2 * 60 * 1000;
			} else if (SyncPriority.NORMAL.equals(priority)) {
				interval = 3 * 60 * 1000;
			} else {
				// Any other priority uses the interval supplied by PushIntervalHelper.
				interval = PushIntervalHelper.getInstance().getIntervalMillis();

			}
		} else {
			// HIGH_HIGH keeps 30 s even after failures, ignoring the backoff table.
			if (SyncPriority.HIGH_HIGH.equals(priority)) {
				interval = 30 * 1000;

			} else {
				// Example: failCount 3 gives index 2, so 180 s, 180000 ms; failCount 1 gives index
				// 0, so 120000 ms.
				int index = lastFailCount - 1;
				if (index < pollingBackoffSeconds.length) {
					interval = pollingBackoffSeconds[index] * 1000;
				} else {
					// Counts above 5 stay on the last entry: failCount 7 gives index 6, past the
					// table, so 270000 ms.
					interval = pollingBackoffSeconds[pollingBackoffSeconds.length - 1] * 1000;
				}
			}
		}

		return interval;

	}

	private String pollingAction() {
		// hashCode keeps the action distinct for two triggers on the same account and folder.
		return "com.syvafen.mail.push.PollingRefreshTrigger.polling."
				+ accountInfo.getAccountId() + "." + folderInfo.getRowId()
				+ "." + hashCode();
	}


	@Override
	public void onNetworkStateChanged(NetworkType currentNetwork) {
		AppLogger.logPush("Network Changed: " + currentNetwork
				+ getTriggerDescription());

		if (!NetworkType.UNAVAILABLE.equals(currentNetwork)) {
			AppLogger.logPush(
					"Network Available. Schedule next polling immediately."
							+ getTriggerDescription());

			// Removed before polling so one network change runs a single poll; the receiver
			// re-adds the listener if the network is gone again.
			NetworkMonitor.INSTANCE.removeListener(this);

			// Same start-up path as a polling alarm, skipping the alarm wait.
			WakeLockDelegator.acquire(getTriggerDescription());
			ThreadPools.executeInNewThread(pollingTask,
					buildPushTag("polling"));

		}
	}
}
