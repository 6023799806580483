/*
 * Applies one incoming check result, posted by SetupTask.onIncomingChecked, to its SetupTask, then
 * asks the task to re-evaluate whether setup can finish.
 */
package com.syvafen.mail.helper;

class IncomingResultRunnable implements Runnable {
    final SetupTask task;
    final AccountSetupTask checked;
    final int code;

    IncomingResultRunnable(SetupTask task,  AccountSetupTask checked, int code) {
        this.task = task;
        this.checked = checked;
        this.code = code;
    }

    @Override
    public void run() {
        // Results arriving after finish or abort are dropped.
        if (task.finished) {
            return;
        }
        task.incomingTasks.remove(checked);
        if (code == 0) {
            task.incomingError = 0;
            if (task.selectedIncoming == null) {
                task.selectedIncoming = checked.account;
            } else if (task.manager
                    .isSameIncomingServer(checked.account, task.selectedIncoming)) {
                // A later success on the same server as the current pick replaces it.
                task.selectedIncoming = checked.account;
            }
        } else if (code == 2002) {
            if (task.selectedIncoming == null) {
                task.incomingError = code;
            }
        } else {
            // 未选中服务器，且当前错误码不是 2002
            if (task.selectedIncoming == null && task.incomingError != 2002) {
                // Thus 2002 outranks other failure codes: 2002 followed by any other code keeps
                // 2002, and another code followed by 2002 ends with 2002.
                task.incomingError = code;
            }
        }
        task.evaluate();
    }
}
