package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background executor: server calls and timers run here; action handlers that must wait
 * for the app to come to the front are kept until then.
 */
public final class ExecutorUtil {

    private static final String TAG = "inmarket.ExecutorUtil";
    /**
     * Only two threads, so at most two tasks and handlers run at once.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    /**
     * This holds the tasks now running, by their own Runnable, so isNetworkTaskActive can find
     * them by class.
     */
    private static final List<Runnable> running = new ArrayList<>();
    private static final List<ActionHandler> deferred = new ArrayList<>();

    /** An action from the server that runs in the app's context. */
    public interface ActionHandler {
        void run(ActionHandlerContext context);
    }

    private ExecutorUtil() {
    }

    public static void executeTask(Runnable task) {
        executeTask(task, 0);
    }

    /** Runs the task after the given number of seconds. */
    public static void executeTask(final Runnable task, int delaySeconds) {
        // The task is wrapped so a throw is logged rather than lost, and so it is removed from
        // running even when it fails.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (running) {
                    running.add(task);
                }
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.e(TAG, "M2M Task Uncaught exception", t);
                } finally {
                    synchronized (running) {
                        running.remove(task);
                    }
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public static void executeTasks(Collection<Runnable> tasks) {
        for (Runnable task : tasks) {
            executeTask(task);
        }
    }

    /** Tasks waiting or running. */
    public static int getAllActiveTasks() {
        // Queued plus running; the two are read at different moments, so the sum is approximate.
        return executor.getQueue().size() + executor.getActiveCount();
    }

    /** Drops the tasks not yet started. */
    public static void removeAllTasks() {
        // Tasks already running go on to the end, and a task removed here never runs.
        executor.getQueue().clear();
    }

    /**
     * True when a task of this class, or of a subclass, is running now; queued tasks do not count.
     */
    public static boolean isNetworkTaskActive(Class<?> type) {
        synchronized (running) {
            for (Runnable task : running) {
                if (type.isInstance(task)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void deferActionHandler(ActionHandler handler) {
        synchronized (deferred) {
            deferred.add(handler);
        }
    }

    /** Runs the deferred action handlers on the executor and waits until all are done. */
    public static void executeDeferredActionHandlersSynchronous(Context context) throws InterruptedException {
        final List<ActionHandler> handlers;
        // The list is copied and emptied under the lock. A handler deferred while these run waits
        // for the next call.
        synchronized (deferred) {
            handlers = new ArrayList<>(deferred);
            deferred.clear();
        }
        final ActionHandlerContext ahContext = new ActionHandlerContext();
        ahContext.androidContext(context);
        // With no handlers the count is 0, and await returns at once.
        final CountDownLatch done = new CountDownLatch(handlers.size());
        for (final ActionHandler handler : handlers) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.run(ahContext);
                    } finally {
                        // The count goes down in finally, so a handler that throws does not leave
                        // the caller waiting forever.
                        done.countDown();
                    }
                }
            });
        }
        // This blocks the caller until every handler has finished.
        done.await();
    }
}
