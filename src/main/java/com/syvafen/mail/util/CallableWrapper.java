/*
 * Runs a wrapped Callable so that call() declares no checked exception. RuntimeException and Error
 * pass through unchanged, and any other Throwable is wrapped in a RuntimeException.
 */
package com.syvafen.mail.util;

import java.util.concurrent.Callable;

/**
 * Wraps a Callable for an executor with the same rethrow rules as SafeRunnable.
 */
final class CallableWrapper<R> implements Callable<R> {
    private final Callable<R> task;

    CallableWrapper(Callable<R> task) {
        this.task = task;
    }

    @Override
    public R call() {
        try {
            return task.call();
        } catch (Throwable unhandled) {
            if (unhandled instanceof RuntimeException) {
                throw (RuntimeException) unhandled;
            } else if (unhandled instanceof Error) {
                throw (Error) unhandled;
            } else {
                // An IOException from task, for example, comes out as a RuntimeException whose
                // cause is that IOException.
                throw new RuntimeException(unhandled);
            }
        }
    }
}
