/*
 * Routes each IDLE trigger callback to the matching PushManager handler. Temporary failure,
 * connection loss, unhandled error and a missing folder first post an unexpected-stop report to
 * the main thread. A successful start, missing IDLE support and an auth failure are forwarded
 * without a report.
 */
package com.syvafen.mail.push;

class IdleEventForwarder implements IDLEExceptionHandler {

    final PushManager manager;

    IdleEventForwarder(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onIdleStarted(IDLERefreshTrigger trigger) {
        this.manager.onIDLESuccess(trigger);
    }

    @Override
    public void onIdleTemporaryFailure(IDLERefreshTrigger trigger) {
        // The report is only queued here, so it runs on the main thread after the handler call
        // below has begun.
        PushManager.postUnexpectedStop(trigger);
        this.manager.onIDLETemporaryFail(trigger);
    }

    @Override
    public void onNoIdle(IDLERefreshTrigger trigger) {
        this.manager.onIDLENotSupported(trigger);
    }

    @Override
    public void onConnectionLost(IDLERefreshTrigger trigger) {
        PushManager.postUnexpectedStop(trigger);
        manager.onIDLEConnectionLost(trigger);
    }

    @Override
    public void onUnhandledError(IDLERefreshTrigger trigger) {
        PushManager.postUnexpectedStop(trigger);
        manager.onIDLEUnknownError(trigger);
    }

    @Override
    public void onAuthFailure(IDLERefreshTrigger trigger) {
        manager.onIDLEAuthFail(trigger);
    }

    @Override
    public void onFolderMissing(IDLERefreshTrigger trigger) {
        PushManager.postUnexpectedStop(trigger);
        manager.onIDLEFolderSelectFail(trigger);
    }

}
