/*
 * Runs a task's doInBackground on the worker thread and posts the output back as a CmdResult
 * message. If the task throws, output stays null but the message is still sent, so the queue moves
 * on.
 */
package com.syvafen.mail.util;

import android.util.Pair;

class TaskRunnable implements Runnable {
    final SerialHandler handler;
    final SerialTask task;
    final Object input;

    TaskRunnable(SerialHandler handler, SerialTask task, Object input) {
        this.handler = handler;
        this.task = task;
        this.input = input;
    }

    @Override
    public void run() {
        Object output = null;
        Throwable cause = null;
        try {
            output = task.doInBackground(input);
        } catch (Throwable e) {
            cause = e;
        }
        handler.owner.handler.sendMessage(handler.owner.handler.obtainMessage(SerialTaskExecutor.CmdResult, new Pair<>(task, output)));
    }
}
