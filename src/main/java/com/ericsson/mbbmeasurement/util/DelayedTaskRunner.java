/*
 * Runs one delayed task at a time: each scheduling call tears down the previous scheduler and
 * makes a new single-thread one.
 */
package com.ericsson.mbbmeasurement.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedTaskRunner {
    protected ScheduledExecutorService executor;
    protected ScheduledFuture pendingTask;

    public void scheduleTask(long delay, Runnable runnable) {
        // Interrupts any earlier task, so rescheduling restarts the delay rather than adding a
        // second run.
        cancelTask();
        executor = Executors.newSingleThreadScheduledExecutor();
        pendingTask = executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void cancelTask() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }

        if (executor != null) {
            executor.shutdownNow();
        }

        executor = null;
    }
}
