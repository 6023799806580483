/*
 * Outgoing-side twin of IncomingResultRunnable. Posted by SetupTask.onOutgoingChecked, it records
 * one outgoing check result on the task and re-runs evaluate.
 */
package com.syvafen.mail.helper;

class OutgoingResultRunnable implements Runnable {
    final SetupTask task;
    final AccountVerifyTask checked;
    final int code;

    OutgoingResultRunnable(SetupTask task,  AccountVerifyTask checked, int code) {
        this.task = task;
        this.checked = checked;
        this.code = code;
    }

    @Override
    public void run() {
        // Ignored once the task has finished or been aborted.
        if (task.finished) {
            return;
        }
        task.outgoingTasks.remove(checked);
        if (code == 0) {
            task.outgoingError = 0;
            if (task.selectedOutgoing == null) {
                task.selectedOutgoing = checked.account;
            } else if (task.manager
                    .isSameOutgoingServer(checked.account, task.selectedOutgoing)) {
                // A later success on the same server replaces the current pick.
                task.selectedOutgoing = checked.account;
            }
        } else if (code == 2007) {
            if (task.selectedOutgoing == null) {
                task.outgoingError = code;
            }
        } else {
            // Once recorded, 2007 is kept over other failure codes until a server is selected.
            if (task.selectedOutgoing == null && task.outgoingError != 2007) {
                task.outgoingError = code;
            }
        }
        task.evaluate();
    }
}
