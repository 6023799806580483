/*
 * Callbacks an IDLE refresh trigger uses to report its outcomes, each given the trigger concerned;
 * HeartbeatTask reports connection loss through onConnectionLost.
 */
package com.syvafen.mail.push;

interface IDLEExceptionHandler {

	void onConnectionLost(IDLERefreshTrigger triggerEntry);

	void onNoIdle(IDLERefreshTrigger triggerEntry);

	void onIdleTemporaryFailure(IDLERefreshTrigger triggerEntry);

	void onAuthFailure(IDLERefreshTrigger triggerEntry);

	void onIdleStarted(IDLERefreshTrigger triggerEntry);

	void onFolderMissing(IDLERefreshTrigger triggerEntry);

	void onUnhandledError(IDLERefreshTrigger triggerEntry);
}
