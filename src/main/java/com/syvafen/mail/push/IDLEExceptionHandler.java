package com.syvafen.mail.push;

/**
 * Callbacks for IDLE trigger events. IDLERefreshTrigger rejects a null handler in its constructor.
 */
interface IDLEExceptionHandler {

	void onConnectionLost(IDLERefreshTrigger triggerEntry);

	void onIdleStopped(IDLERefreshTrigger triggerEntry);

	void onHeartbeatSent(IDLERefreshTrigger triggerEntry);

	void onHeartbeatTimeout(IDLERefreshTrigger triggerEntry);

	void onIdleStarted(IDLERefreshTrigger triggerEntry);

	void onNewMessage(IDLERefreshTrigger triggerEntry);

	void onConnectionEstablished(IDLERefreshTrigger triggerEntry);
}
