/*
 * Hosts process-wide executors for different kinds of background work, plus per-account pools
 * created on first use. Each plain ThreadPoolExecutor here sets its core and maximum sizes equal
 * and uses an unbounded queue, so extra tasks wait instead of adding threads.
 * allowCoreThreadTimeOut lets idle threads exit after 30 seconds. Every entry point throws
 * IllegalArgumentException on a null task, and most wrap the task in SafeRunnable before handing
 * it to the chosen pool.
 */
package com.syvafen.mail.util;

import android.util.LongSparseArray;
import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {

    /**
     * 新线程名字尾部，统一定义
     */
    private static final String ALWAYS_IN_NEW_THREAD = "task-always-in-new-thread";

    /**
     * 静态初始化线程池
     */
    private static final ThreadPoolExecutor defaultExecutor;
    private static final ThreadPoolExecutor backgroundExecutor;
    private static final ThreadPoolExecutor submitExecutor;
    private static final ThreadPoolExecutor fastExecutor;
    private static final ThreadPoolExecutor orderedExecutor;
    private static final ThreadPoolExecutor serialExecutor;
    private static final ThreadPoolExecutor fourThreadExecutor;
    private static final ScheduledThreadPoolExecutor scheduledExecutor;

    /**
     * 按照邮箱账号分的线程池
     */
    private static final LongSparseArray<ThreadPoolExecutor> keyedExecutors;
    /**
     * Each map holds one pool per account id, filled lazily by the synchronized keyed methods.
     * Entries are never removed, so once a pool is made it lasts for the process.
     */
    private static final LongSparseArray<ThreadPoolExecutor> keyedDelayedExecutors;
    private static final LongSparseArray<ThreadPoolExecutor> keyedFutureExecutors;
    private static final LongSparseArray<ThreadPoolExecutor> keyedOrderedExecutors;

    static {

        // A single thread with an unbounded queue runs tasks one at a time in submission order.
        // submitDefault and submitCallable share this pool, so their tasks run in that combined
        // order.
        defaultExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new DatabaseThreadFactory());
        defaultExecutor.allowCoreThreadTimeOut(true);

        backgroundExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new SharedPrefThreadFactory());
        backgroundExecutor.allowCoreThreadTimeOut(true);

        submitExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ContentProviderThreadFactory());
        submitExecutor.allowCoreThreadTimeOut(true);

        fastExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new CopyFileThreadFactory());
        fastExecutor.allowCoreThreadTimeOut(true);

        orderedExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new DownloadUpdateThreadFactory());
        orderedExecutor.allowCoreThreadTimeOut(true);


        serialExecutor = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new CheckUpdateThreadFactory());
        serialExecutor.allowCoreThreadTimeOut(true);

        // Four threads run tasks at the same time. Because core equals maximum and the queue is
        // unbounded, a fifth task waits instead of creating another thread.
        fourThreadExecutor = new ThreadPoolExecutor(
                4,
                4,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new AccountSetupThreadFactory());
        fourThreadExecutor.allowCoreThreadTimeOut(true);

        // Six core threads serve delayed tasks. Unlike the other pools, no core timeout is set
        // here, so its threads stay once started.
        scheduledExecutor = new ScheduledThreadPoolExecutor(
                6,
                new LocalImageLoadThreadFactory());

        keyedExecutors = new LongSparseArray<>();
        keyedDelayedExecutors = new LongSparseArray<>();
        keyedFutureExecutors = new LongSparseArray<>();
        keyedOrderedExecutors = new LongSparseArray<>();
    }

    /**
     * 直接提交 runnable，不做 SafeRunnable 包装
     */
    public static void submitTask(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        // The runnable is passed without wrapping. submit captures anything it throws in the
        // returned Future, which is dropped here.
        submitExecutor.submit(runnable);
    }

    public static void executeTask(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        fastExecutor.execute(new SafeRunnable(runnable));
    }

    /**
     * 有序地去执行异步工作
     */
    public static void executeOrdered(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        orderedExecutor.execute(new SafeRunnable(runnable));
    }

    public static void executeSerial(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        serialExecutor.execute(new SafeRunnable(runnable));
    }

    public static Future<?> submitDefault(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        return defaultExecutor.submit(new SafeRunnable(runnable));
    }

    public static <R> Future<R> submitCallable(Callable<R> callable) {
        if (null == callable) throw new IllegalArgumentException("callable is null!");
        // The callable goes through CallableWrapper, and the returned Future keeps the callable's
        // result type R.
        return defaultExecutor.submit(new CallableWrapper<>(callable));
    }

    public static Future<?> submitBackground(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        return backgroundExecutor.submit(new SafeRunnable(runnable));
    }

    public static void scheduleNow(Runnable runnable) {
        // A zero-nanosecond delay queues the task to run as soon as a scheduled-pool thread is
        // free.
        schedule(runnable, 0, TimeUnit.NANOSECONDS);
    }

    public static void schedule(Runnable runnable, long delay, TimeUnit unit) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        scheduledExecutor.schedule(new SafeRunnable(runnable), delay, unit);
    }

    public static void executeFourThreads(Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        fourThreadExecutor.execute(new SafeRunnable(runnable));
    }

    /**
     * The check and the insert happen under one class lock, so two first calls for the same
     * account cannot each create a pool.
     */
    public static synchronized void executeKeyed(long accountId, Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        ThreadPoolExecutor pool = keyedExecutors.get(accountId);
        if (null == pool) {
            pool = createKeyedPool(accountId);
            keyedExecutors.put(accountId, pool);
        }
        pool.execute(new SafeRunnable(runnable));
    }

    /**
     * 支持优先级的线程池
     * @param accountId           当前邮件账号的id
     * @param runnable
     * @param priority            任务的优先级
     */
    public static synchronized void executeKeyedDelayed(long accountId, Runnable runnable, long priority) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        ThreadPoolExecutor pool = keyedDelayedExecutors.get(accountId);
        if (null == pool) {
            pool = createPriorityPool(accountId);
            keyedDelayedExecutors.put(accountId, pool);
        }
        // The PriorityBlockingQueue orders only tasks that wait. While fewer than four threads
        // exist, execute hands a task straight to a new thread whatever its priority, so ordering
        // shows only when all four threads are busy.
        pool.execute(new PriorityRunnable(runnable, priority));
    }


    public static synchronized Future<?> submitKeyed(long accountId, Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        ThreadPoolExecutor pool = keyedFutureExecutors.get(accountId);
        if (null == pool) {
            pool = createSerialPool(accountId);
            keyedFutureExecutors.put(accountId, pool);
        }
        // The returned Future reports when the wrapped runnable finishes, and its result is null.
        return pool.submit(new SafeRunnable(runnable));
    }


    /**
     * 顺序执行 runnable
     */
    public static synchronized void executeKeyedOrdered(long accountId, Runnable runnable) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        ThreadPoolExecutor pool = keyedOrderedExecutors.get(accountId);
        if (null == pool) {
            pool = createSinglePool(accountId);
            // append works like put for any key, with a fast path when the key is larger than
            // every existing one.
            keyedOrderedExecutors.append(accountId, pool);
        }
        pool.execute(new SafeRunnable(runnable));
    }

    /**
     * 直接开辟新的线程执行
     */
    public static void executeInNewThread(Runnable runnable, String tag) {
        if (null == runnable) throw new IllegalArgumentException("runnable is null!");
        // For example, tag "sync" gives the thread name "sync-task-always-in-new-thread", and a
        // null or empty tag gives "unknown-task-always-in-new-thread". The thread is not pooled
        // and ends when the task does.
        tag = TextUtils.isEmpty(tag) ? "unknown-" + ALWAYS_IN_NEW_THREAD : tag + "-" + ALWAYS_IN_NEW_THREAD;
        new Thread(new SafeRunnable(runnable), tag).start();
    }

    /**
     * 创建每个账号独立的三线程线程池
     */
    private static ThreadPoolExecutor createKeyedPool(long accountId) {
        // Three threads per account run that account's tasks at the same time, so executeKeyed
        // gives no ordering within an account.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                3,
                3,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new AppendMailThreadFactory(accountId));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     *  创建支持优先级的线程池
     */
    private static ThreadPoolExecutor createPriorityPool(long accountId) {
        // PriorityBlockingQueue is unbounded, so this pool also stays at four threads.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                4,
                4,
                30,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new MailContentThreadFactory(accountId));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static ThreadPoolExecutor createSerialPool(long accountId) {
        // There are three threads per account, so tasks for one account sent through submitKeyed
        // may overlap.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                3,
                3,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new AttachmentDownloadThreadFactory(accountId));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * 创建单线程的线程池，同一个账号的任务顺序执行
     */
    private static ThreadPoolExecutor createSinglePool(long accountId) {
        // One thread per account with a FIFO queue, so executeKeyedOrdered runs an account's tasks
        // strictly in submission order while different accounts run in parallel.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new RepliedMailCommitThreadFactory(accountId));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

}
