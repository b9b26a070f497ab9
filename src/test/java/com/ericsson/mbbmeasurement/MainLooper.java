package com.ericsson.mbbmeasurement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Work that other threads post back to the main looper, run as the looper's clock moves on. */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idle() {
        // This moves the looper's clock 100 ms, so delayed posts that fall due by then also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the check holds, for at most the given seconds of real time. */
    public static void waitFor(BooleanSupplier check, int seconds) {
        // The limit uses real time because the looper's clock is virtual and only moves through
        // idle().
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The sleep gives other threads time to post their work before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
