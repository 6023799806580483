/*
 * Runs one IMAP IDLE session for a refresh trigger. It connects, checks the IDLE capability,
 * selects the folder, then loops: refresh the latest UID, send IDLE, and read responses until a
 * tagged reply arrives or the trigger stops. Each failure kind stops the trigger and reports
 * through its own handler callback. The connection is stored on the trigger and closed in finally,
 * and the wake lock held on entry is released either there or when it is switched to a timed hold
 * after the first successful IDLE.
 */
package com.syvafen.mail.push;

import mail.protocol.response.FolderNameEncoder;
import mail.protocol.response.ImapResponse;
import com.syvafen.mail.util.AppLogger;
import com.syvafen.mail.util.LogTag;
import app.imap.ImapCommands;
import app.imap.ImapException;
import java.io.IOException;
import mail.protocol.AlertException;

class IdleTask implements Runnable {
    final IDLERefreshTrigger trigger;

    IdleTask(IDLERefreshTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        AppLogger.logPush("IDLETask is executed." + trigger.getTriggerDescription());

        // This return comes before the try, so the finally block's close does not run for a
        // trigger that is already stopped; the held wake lock is released here instead.
        if (trigger.stopped.get()) {
            WakeLockDelegator.release(trigger.getTriggerDescription());
            return;
        }

        // Cleared once the wake lock has been handed over to a timed release after the first IDLE
        boolean permanentAcquire = true;
        try {
            try {
                AppLogger.logPush("Try to get a valid ImapConnection" + trigger.getTriggerDescription());
                // The connection goes into the shared trigger field, not a local, so the finally
                // block can close it whatever path ends the run.
                trigger.connection = ImapCommands.connect(trigger.accountInfo, LogTag.PUSH);
            } catch (ImapException e) {
                // Only error code 2002 is treated as an auth failure; any other ImapException is
                // rethrown to the outer catch blocks.
                if (2002 != e.errorCode) {
                    throw e;
                }
                AppLogger.logPush("Get ImapConnection fail due to auth error" + trigger.getTriggerDescription());
                // Stopping before the callback, and only if not already stopped, means a trigger
                // stopped elsewhere gets no failure callback. The same pattern guards every
                // failure below.
                if (!trigger.stopped.get()) {
                    trigger.stop();
                    trigger.exceptionHandler.onAuthFailure(trigger);
                }
                // Returning inside the try still runs finally, which releases the wake lock
                // because permanentAcquire is still true.
                return;
            }

            // Stopped flags are rechecked after each blocking network step so that a stop during
            // connect or SELECT ends the run without going further.
            if (trigger.stopped.get()) {
                return;
            }

            if (!trigger.connection.hasCapability("IDLE")) {
                AppLogger.logPush("This ImapConnection is without IDLE capability" + trigger.getTriggerDescription());
                if (!trigger.stopped.get()) {
                    trigger.stop();
                    trigger.exceptionHandler.onNoIdle(trigger);
                }
                return;
            }

            try {
                AppLogger.logPush("Try to SELECT target folder" + trigger.getTriggerDescription());
                // An AlertException from SELECT is read as a missing folder. Other failures fall
                // through to the outer catches.
                ImapCommands.selectFolder(trigger.connection, FolderNameEncoder.encode(trigger.folderInfo.getServerName()));
            } catch (AlertException e) {
                AppLogger.logPush("SELECT command return Non_OK. Consider as folder not existed." + trigger.getTriggerDescription());
                if (!trigger.stopped.get()) {
                    trigger.stop();
                    trigger.exceptionHandler.onFolderMissing(trigger);
                }
                return;
            }

            if (trigger.stopped.get()) {
                return;
            }

            do {
                // Each round starts at a 60 s read timeout for the UID refresh and the wait for
                // the IDLE continuation. The timeout is raised to 720000 ms only once the server
                // accepts IDLE.
                trigger.connection.setReadTimeout(60000);
                AppLogger.logPush("Reset connection read timeout to 60000ms " + trigger.getTriggerDescription());
                // Refreshing before each IDLE catches mail that arrived while no IDLE was active,
                // including between rounds.
                if (trigger.refreshLatestUid(trigger.connection)) {
                    trigger.notifyNewMessage();
                }

                AppLogger.logPush("Execute IDLE command " + trigger.getTriggerDescription());
                trigger.connection.sendCommand("IDLE", false);

                ImapResponse response = null;
                // Responses are read until the trigger stops or a tagged response ends IDLE, so
                // response keeps the last one read for the check after the loop.
                while (!trigger.stopped.get()) {
                    AppLogger.logPush("Blocked Reading... " + trigger.getTriggerDescription());

                    trigger.connection.closeReader();
                    response = trigger.connection.readResponse();


                    AppLogger.logPush("Got response: " + response.toString() + trigger.getTriggerDescription());

                    // A continuation request means the server has entered IDLE, so the longer
                    // timeout and the next heartbeat are set up.
                    if (response.isContinuationRequest()) {
                        AppLogger.logPush("reponse: " + response.toString() + " is a isContinuationRequest" + trigger.getTriggerDescription());
                        trigger.connection.setReadTimeout(720000);
                        AppLogger.logPush("Reset connection read timeout to 720000" + trigger.getTriggerDescription());
                        trigger.scheduleNextHeartbeat();
                        trigger.heartbeatResponded.set(true);

                        // enabled is true only until the first continuation, so onIdleStarted and
                        // the wake lock handover run once per trigger, not on every later IDLE
                        // round.
                        if (trigger.enabled) {
                            AppLogger.logPush("It's first IDLING." + trigger.getTriggerDescription());
                            trigger.enabled = false;
                            trigger.exceptionHandler.onIdleStarted(trigger);
                            // The lock is first taken with a 5 s timeout and then the held lock is
                            // released, so the device stays awake a short while longer. Clearing
                            // permanentAcquire stops finally from releasing a second time.
                            WakeLockDelegator.acquireWithTimeout(5 * 1000L, trigger.getTriggerDescription());
                            WakeLockDelegator.release(trigger.getTriggerDescription());
                            permanentAcquire = false;
                        }
                    } else {
                        if(response.isTagged()) {
                            AppLogger.logPush("reponse: " + response.toString() + " is a tagged response IDLING is over." + trigger.getTriggerDescription());
                            break;
                        } else {
                            AppLogger.logPush("reponse: " + response.toString() + " is a untagged response" + trigger.getTriggerDescription());
                            AppLogger.logPush("num" + response.getNumber(0).toInt());

                            // Only an EXISTS with a positive count triggers a refresh. For
                            // example, "* 5 EXISTS" gives number 5, while other untagged responses
                            // are only logged.
                            if (response.matches(1, "EXISTS") && response.getNumber(0).toInt() > 0) {
                                if (trigger.safeRefreshLatestUid()) {
                                    trigger.notifyNewMessage();
                                }
                            }
                        }
                    }
                }

                // response is null only when the trigger stopped before any read. A tagged OK
                // falls through, and the do-while sends IDLE again unless the trigger has stopped.
                if(response != null && response.isTagged() && !response.isOk()) {
                    AppLogger.logPush("Tagged response is not OK. IDLE temporary fail." + trigger.getTriggerDescription());
                    if (!trigger.stopped.get()) {
                        trigger.stop();
                        trigger.exceptionHandler.onIdleTemporaryFailure(trigger);
                    }
                    return;
                }
            } while (!trigger.stopped.get());
        }catch (IOException e) {
            // Any IOException, including a read timeout past 720000 ms, is reported as a lost
            // connection.
            AppLogger.logPush("Connection related IOExecption detected. Consider as Connection Lost. Exception Message: " + e.getMessage() + trigger.getTriggerDescription());
            if (!trigger.stopped.get()) {
                trigger.stop();
                trigger.exceptionHandler.onConnectionLost(trigger);
            }
        } catch (Exception e) {
            // Everything else, including non-auth ImapExceptions rethrown above, is reported as an
            // unhandled error.
            AppLogger.logPush("Got unhandled Exception. Consider as UnknowError. Exception Message: " + e.getMessage() + trigger.getTriggerDescription());
            if (!trigger.stopped.get()) {
                trigger.stop();
                trigger.exceptionHandler.onUnhandledError(trigger);
            }
        } finally {
            // The connection is null when connect threw, so closing is skipped.
            if (trigger.connection != null) {
                trigger.connection.closeReader();
                trigger.connection.close();
            }

            if (permanentAcquire) {
                WakeLockDelegator.release(trigger.getTriggerDescription());
            }
        }
    }
}
