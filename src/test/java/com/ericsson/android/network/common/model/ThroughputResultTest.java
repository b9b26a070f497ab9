package com.ericsson.android.network.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The speed figure of a transfer that MeasureHandler reports read by read. */
public class ThroughputResultTest {

    @Test
    public void eachReadCountsOnlyItsOwnTime() {
        ThroughputResult download = new ThroughputResult(1);
        download.initIntervals(1);
        // Base 0 puts the first read 100 ms after the interval starts.
        download.setIntervalBase(0, 0);
        // 131,072 bytes every 100 ms: 1 MiB in 0.8 s, 10 Mbit/s as the figure counts them
        for (int read = 1; read <= 8; read++) {
            // Times are in nanoseconds, 100 ms apart, so the eighth read ends at 0.8 s.
            download.recordInterval(read * 100_000_000L, 131_072, 0);
        }
        assertEquals(10.0, download.getThroughputMbps(), 0.01);
    }
}
