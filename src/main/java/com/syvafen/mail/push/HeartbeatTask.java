/*
 * Runs one heartbeat for an IDLE refresh trigger on its own thread: it clears the trigger's
 * heartbeatResponded flag, sends DONE on the trigger's connection, then waits up to about 180
 * seconds for another thread to set the flag. A timeout or any exception counts as a lost
 * connection and closes the connection, and the wake lock is released in every case.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.util.AppLogger;

class HeartbeatTask implements Runnable {
	final IDLERefreshTrigger trigger;

	HeartbeatTask(IDLERefreshTrigger iDLEUidRefresher) {
		this.trigger = iDLEUidRefresher;
	}

	@Override
	public void run() {
		try {
			AppLogger.logPush("Execute Heartbeat Task."
							+ trigger.getTriggerDescription());

			// Cleared before sending so an earlier response cannot satisfy this round; nothing in
			// this class sets it back to true.
			trigger.heartbeatResponded.set(false);
			trigger.connection.sendContinuation("DONE");
			int remainTimes = 0;
			// Polls once per second; remainTimes < 180 caps the wait near 180 s, and a stop ends
			// it early.
			while (!trigger.stopped.get() && !trigger.heartbeatResponded.get()
					&& remainTimes * 1000 < 180 * 1000) {
				remainTimes++;
				Thread.sleep(1000);
			}

			AppLogger.logPush("Heartbeat waiting response take "
							+ remainTimes * 1000 + "ms"
							+ trigger.getTriggerDescription());

			if (trigger.heartbeatResponded.get()) {
				AppLogger.logPush("Execute Heartbeat Task successfully."
								+ trigger.getTriggerDescription());

			} else {
				AppLogger
						.logPush(
								"Heartbeat response timeout.Throw runtime exception"
										+ trigger.getTriggerDescription());
				// Also reached when the trigger was stopped mid-wait; the catch then sees stopped
				// set and only closes the connection.
				throw new RuntimeException("Heartbeat response timeout");
			}

		} catch (Exception e) {
			AppLogger
					.logPush(
							"Heartbeat Error. Consider as connection lost. Exception message: "
									+ e.getMessage()
									+ trigger.getTriggerDescription());
			// Skipped for an already stopped trigger, so it is not stopped or reported lost a
			// second time.
			if (!trigger.stopped.get()) {
				trigger.stop();
				trigger.exceptionHandler.onConnectionLost(trigger);
			}

			if (trigger.connection != null) {
				trigger.connection.close();
			}
		} finally {
			// Balances the acquire made before this task was started.
			WakeLockDelegator.release(trigger.getTriggerDescription());
		}
	}
}
