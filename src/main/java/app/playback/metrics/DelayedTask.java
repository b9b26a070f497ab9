/*
 * The Handler is created on the calling thread's looper, so schedule needs a thread that has one.
 * The listener is read only when the delay ends, so calling clearListener before then suppresses
 * the tick.
 */
package app.playback.metrics;

import android.os.Handler;

import app.timer.TickListener;

// Notifies the listener once after a delay given in seconds; can be cancelled and rescheduled
@SuppressWarnings("unused")
public class DelayedTask {

    private Handler handler;
    private Runnable task;
    private int delaySeconds;

    private TickListener listener;

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void reschedule() {
        cancel();
        schedule(delaySeconds);
    }

    /**
     * Does not cancel an earlier pending post, and cancel removes only the latest task; use
     * reschedule to restart. Seconds become milliseconds, so 3 becomes 3000.
     */
    public void schedule(int seconds) {
        delaySeconds = seconds;

        task = () -> {
            if (listener != null) listener.onTick();
        };

        handler = new Handler();
        handler.postDelayed(task, delaySeconds * 1000);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(task);
            handler = null;
        }
    }
}
