/*
 * Base for one setup attempt that checks several candidate incoming and outgoing server
 * configurations in parallel and picks a result. startChecks starts an AccountSetupTask for each
 * incoming candidate and an AccountVerifyTask for each outgoing candidate. Their reports come back
 * through onIncomingChecked and onOutgoingChecked, which post IncomingResultRunnable or
 * OutgoingResultRunnable to manager.mainHandler. Those runnables update the selected-server and
 * error-code fields and call evaluate, which either keeps waiting or calls finish. finish and
 * abort set finished, which turns later posted results into no-ops, and hand the outcome to
 * SetupAccount.
 */
package com.syvafen.mail.helper;

import app.mail.model.MutableAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户配置任务基类
 *
 */
public abstract class SetupTask {
    final AccountSetupHelper manager;
    public final SetupAccount account;
    /**
     * Checks still pending; the result runnables remove each task as its report is applied.
     */
    final List<AccountSetupTask> incomingTasks;
    final List<AccountVerifyTask> outgoingTasks;
    //服务器验证结果
    public int incomingError;
    public int outgoingError;
    //完成？
    public boolean finished;
    //选中收信服务器
    public MutableAccount selectedIncoming;
    //默认收信服务器
    private MutableAccount defaultIncoming;
    //选中发信服务器
    public MutableAccount selectedOutgoing;
    //默认发信服务器
    private MutableAccount defaultOutgoing;

    public SetupTask(AccountSetupHelper manager, SetupAccount account) {
        this.manager = manager;
        this.account = account;
        incomingTasks = new ArrayList<AccountSetupTask>();
        outgoingTasks = new ArrayList<AccountVerifyTask>();
        // A side whose checks never change its code reports 1001; any success sets it to 0.
        incomingError = 1001;
        outgoingError = 1001;
        finished = false;
    }

    protected void startChecks(List<MutableAccount> incomingAccounts,
            List<MutableAccount> outgoingAccounts) {
        // Both lists must be non-empty, since get(0) throws on an empty list, and each caller
        // checks this first. The first candidate is the fallback used when that side verifies
        // nothing.
        defaultIncoming = incomingAccounts.get(0);
        for (MutableAccount incomingAccount : incomingAccounts) {
            AccountSetupTask task = new AccountSetupTask(manager, this, incomingAccount);
            // Each task is listed as pending before it is started.
            incomingTasks.add(task);
            task.start();
        }

        defaultOutgoing = outgoingAccounts.get(0);
        for (MutableAccount outgoingAccount : outgoingAccounts) {
            AccountVerifyTask task = new AccountVerifyTask(manager, this, outgoingAccount);
            outgoingTasks.add(task);
            task.start();
        }
    }

    public void onIncomingChecked(AccountSetupTask task, int reason) {
        this.manager.mainHandler.post(new IncomingResultRunnable(this, task, reason));
    }

    public void onOutgoingChecked(AccountVerifyTask task, int result) {
        this.manager.mainHandler.post(new OutgoingResultRunnable(this, task, result));
    }

    void evaluate() {
        boolean hasIncomingTasks = true;
        boolean hasOutgoingTasks = true;

        // 已选中服务器时，只看是否还有与之相同服务器的待验证任务
        if (selectedIncoming != null) {
            // With a selection, only pending checks on the same server matter, since a success
            // there replaces the selection; checks on other servers are not waited for.
            hasIncomingTasks = false;
            for (AccountSetupTask task : incomingTasks) {
                if (manager
                        .isSameIncomingServer(task.account, selectedIncoming)) {
                    hasIncomingTasks = true;
                }
            }
        } else if (incomingTasks.isEmpty()) {
            // Without a selection, any pending check keeps this side open.
            hasIncomingTasks = false;
        }
        if (selectedOutgoing != null) {
            hasOutgoingTasks = false;
            for (AccountVerifyTask task : outgoingTasks) {
                if (manager
                        .isSameOutgoingServer(task.account, selectedOutgoing)) {
                    hasOutgoingTasks = true;
                }
            }
        } else if (outgoingTasks.isEmpty()) {
            hasOutgoingTasks = false;
        }
        if (hasIncomingTasks && hasOutgoingTasks) {
            // nothing to do!
        } else if (hasIncomingTasks && !hasOutgoingTasks) {
            // Outgoing is settled; if it found nothing, finish now without waiting for the pending
            // incoming checks.
            if (selectedOutgoing == null) {
                if (selectedIncoming != null) {
                    // 只收信服务器验证成功
                    finish(1002,
                            manager.mergeSettings(selectedIncoming, defaultOutgoing));

                } else {
                    // 双双失败
                    int errorType = incomingError;
                    // Here incoming 2002 wins, then outgoing 2007, and otherwise the outgoing code
                    // is reported; for example, incoming 2002 with outgoing 2007 gives 2002.
                    if (incomingError == 2002) {
                        errorType = incomingError;
                    } else if (outgoingError == 2007) {
                        errorType = outgoingError;
                    } else {
                        errorType = outgoingError;
                    }
                    finish(errorType,
                            manager.mergeSettings(defaultIncoming, defaultOutgoing));
                }
            }
        } else if (!hasIncomingTasks && hasOutgoingTasks) {
            // Mirror case: incoming is settled without a selection, so finish without waiting for
            // the outgoing checks.
            if (selectedIncoming == null) {
                if (selectedOutgoing != null) {
                    finish(1002,
                            manager.mergeSettings(defaultIncoming, selectedOutgoing));

                } else {
                    int errorType = incomingError;
                    if (incomingError == 2002) {
                        errorType = incomingError;
                    } else if (outgoingError == 2007) {
                        errorType = outgoingError;
                    } else {
                        // Falls back to the incoming code when neither 2002 nor 2007 is present.
                        errorType = incomingError;
                    }
                    finish(errorType,
                            manager.mergeSettings(defaultIncoming, defaultOutgoing));
                }
            }
        } else {
            // Both sides settled: 0 needs both selections, one selection gives 1002 with the other
            // side's first candidate, and none gives the error code.
            if (selectedIncoming != null && selectedOutgoing != null) {
                finish(0,
                        manager.mergeSettings(selectedIncoming, selectedOutgoing));
            } else if (selectedIncoming != null) {
                // 选择了收信服务器，但发信服务器未选择
                finish(1002,
                        manager.mergeSettings(selectedIncoming, defaultOutgoing));
            } else if (selectedOutgoing != null) {
                finish(1002,
                        manager.mergeSettings(defaultIncoming, selectedOutgoing));
            } else {
                int errorType = incomingError;
                if (incomingError == 2002) {
                    errorType = incomingError;
                } else if (outgoingError == 2007) {
                    errorType = outgoingError;
                } else {
                    errorType = incomingError;
                }
                finish(errorType,
                        manager.mergeSettings(defaultIncoming, defaultOutgoing));
            }
        }
    }

    /**
     * finished is set before notifying, so results still queued on the handler are dropped by the
     * runnables.
     */
    protected void finish(int checkStatus, MutableAccount resultAccount) {
        finished = true;
        account.notifyResult(this, checkStatus, resultAccount);
    }

    /**
     * Cancels without a result code; SetupAccount posts an OnceCallbackTask instead of a
     * SetupResultRunnable.
     */
    protected void abort() {
        finished = true;
        account.notifyCancelled(this);
    }
}
