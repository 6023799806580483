package com.syvafen.mail.util;

/**
 * Wraps a {@link Runnable} as a task to be executed by some
 * {@link java.util.concurrent.Executor}. Anything thrown by the task
 * that is neither a {@link RuntimeException} nor an {@link Error}
 * is rethrown wrapped in a {@link RuntimeException}.
 *
 */
final class SafeRunnable implements Runnable {
    /**
     * This is the actual task to be executed.
     */
    private final Runnable task;

    /**
     * Use this to wrap a {@link Runnable} as a task to be
     * executed by some {@link java.util.concurrent.Executor}.
     * @param task The real task to run.
     */
    SafeRunnable(Runnable task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            // This wrapper is not Comparable, unlike PriorityRunnable, so it cannot go into a
            // priority queue.
            task.run();
        } catch (Throwable unhandled){
            // Same rethrow rules as PriorityRunnable.run: only the static type of a checked
            // failure changes.
            if (unhandled instanceof RuntimeException) {
                throw (RuntimeException)unhandled;
            } else if (unhandled instanceof Exception){
                throw new RuntimeException(unhandled);
            } else if (unhandled instanceof Error){
                throw (Error) unhandled;
            } else {
                throw new RuntimeException(unhandled);
            }
        }
    }
}
