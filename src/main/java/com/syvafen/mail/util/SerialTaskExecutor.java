/*
 * Keeps one serial task runner per account id. execute posts a task to a Handler on the main
 * looper, which queues it and runs that account's tasks one after another.
 */
package com.syvafen.mail.util;

import android.util.LongSparseArray;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public final class SerialTaskExecutor {
    final long accountId;
    final Queue<SerialTask<?,?>> taskQueue;
    final Handler handler;
    boolean running;

    @SuppressLint("HandlerLeak")
    private SerialTaskExecutor(long accountId) {
        taskQueue = new LinkedList<>();
        running = false;
        handler = new SerialHandler(this, Looper.getMainLooper());
        this.accountId = accountId;
    }

    /**
     * Synchronized on the class, so concurrent callers for the same id share one instance.
     * Instances stay in the static map and are never removed.
     */
    public synchronized static SerialTaskExecutor getInstance(long accountId) {
        SerialTaskExecutor instance = instances.get(accountId);
        if (null == instance) {
            instance = new SerialTaskExecutor(accountId);
            instances.put(accountId, instance);
        }
        return instance;
    }

    /**
     * Can be called from any thread, since it only posts a message; the queue itself changes on
     * the main looper.
     */
    public void execute(SerialTask<?, ?> task) {
        if (null == task) {
            throw new IllegalArgumentException("task is null!");
        }
        handler.sendMessage(handler.obtainMessage(CmdTask, task));
    }

    static final int CmdTask   = 1;
    static final int CmdPrepare= 2;
    static final int CmdResult = 3;

    private static final LongSparseArray<SerialTaskExecutor> instances
            = new LongSparseArray<>();
}
