/*
 * Drives a SerialTaskExecutor's queue on the looper it is built with, so the queue and the running
 * flag are only touched on that thread. A posted task is queued, and it starts if the executor is
 * idle. prepareInput runs here and doInBackground runs on a fresh thread. The result message then
 * runs onResult here before the next queued task is prepared, so one task per executor is in
 * flight at a time.
 */
package com.syvafen.mail.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

class SerialHandler extends Handler {
    final SerialTaskExecutor owner;

    SerialHandler(SerialTaskExecutor owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case SerialTaskExecutor.CmdTask:
            owner.taskQueue.offer((SerialTask<?, ?>) msg.obj);
            // running is false only when the queue was empty, so the head polled below is the task
            // just offered.
            if (!owner.running) {
                owner.running = true;
                owner.handler.sendMessage(owner.handler.obtainMessage(SerialTaskExecutor.CmdPrepare, owner.taskQueue.poll()));
            }
            break;

        case SerialTaskExecutor.CmdPrepare:
            SerialTask task = (SerialTask<?, ?>) msg.obj;
            Object input = task.prepareInput();
            new Thread(new TaskRunnable(this, task, input),
                  task.tagPrefix + owner.accountId).start();
            break;

        case SerialTaskExecutor.CmdResult:
            Pair<SerialTask, Object> pair = (Pair<SerialTask, Object>) msg.obj;
            pair.first.onResult(pair.second);
            SerialTask head = owner.taskQueue.poll();
            if (null == head) {
                owner.running = false;
            } else {
                owner.handler.sendMessage(owner.handler.obtainMessage(SerialTaskExecutor.CmdPrepare, head));
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }
}
