package com.syvafen.mail.util;

/**
 * Wrapped a {@link Runnable} as a task to be executed by some
 * {@link java.util.concurrent.Executor}, but be able to compare priority
 * with other instances of {@link PriorityRunnable}.
 * <p>
 *     To compare 2 instances of this class, we need to compare
 *     them, we implement {@link #compareTo(Object)} as well.
 * </p>
 *
 */
final class PriorityRunnable implements Runnable, Comparable {
    /**
     * This is the actual task to be executed.
     */
    private final Runnable task;
    /**
     * Used for priority comparison.The higher the bigger.
     */
    private final long priority;

    /**
     * Comparing with any other type throws ClassCastException. Higher priority sorts first, so a
     * min-first queue such as PriorityBlockingQueue takes priority 9 before priority 2.
     */
    @SuppressWarnings("unchecked")
    public int compareTo(Object other) {
        return comparePriority((PriorityRunnable) other);
    }

    /**
     * Use this to wrap a {@link Runnable} as a task to be
     * executed by some {@link java.util.concurrent.Executor}
     * for later priority comparison.
     * @param task The real task to run.
     * @param priority The priority of this task. Higher number means
     *                 higher priority.
     */
    PriorityRunnable(Runnable task, long priority) {
        this.task = task;
        this.priority = priority;
    }

    /**
     * The returned value tells you the comparison result with
     * {@code qriorityRunnable}.
     * <p>
     *      To illustrate, if {@code priority > qriorityRunnable.priority},
     *      return {@code -1}; if {@code priority < qriorityRunnable.priority},
     *      return {@code 1}; if {@code priority = qriorityRunnable.priority},
     *      return {@code 0}.
     * </p>
     *
     * @param qriorityRunnable {@link PriorityRunnable}
     * @return {@code -1} if current instance has higher priority or
     * {@code 1} if {@code qriorityRunnable} has higher priority.
     */
    public int comparePriority(PriorityRunnable qriorityRunnable) {
        // Explicit comparisons avoid the overflow a subtraction would hit, for example
        // Long.MAX_VALUE against -1. Equal priorities give 0, so this class does not fix the order
        // among ties.
        return priority < qriorityRunnable.priority
                ? 1
                : (priority > qriorityRunnable.priority ? -1 : 0);
    }

    @Override
    public void run() {
        // No failure is swallowed. Runtime exceptions and errors pass through unchanged, and
        // anything else is wrapped so the executor sees only unchecked throwables.
        try {
            task.run();
        } catch (Throwable unhandled){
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
