package com.ericsson.mbbmeasurement.video;

import c.c.a.a.a1.b0;

import java.util.concurrent.Executors;

import org.chromium.base.ThreadUtils;

/**
 * Data source that reports each opened connection's protocol and open time to a listener.
 */
public class TimedCronetDataSource extends c.c.a.a.r0.a.c_2 {

    private ThroughputListener listener;

    public TimedCronetDataSource(org.chromium.net.h_2 engine, ThroughputListener listener) {
        super(engine, Executors.newSingleThreadExecutor(), null);
        this.listener = listener;
    }

    @Override
    public long a(c.c.a.a.a1.q dataSpec) throws b0.c_2 {
        long bytesAvailable = super.a(dataSpec);

        /**
         * Get current time.
         */
        final long time = System.currentTimeMillis();
        if (listener != null) {
            // Protocol reported for the opened response, mapped to a transport label below; labels
            // other than these pass through unchanged.
            String protocol = f().e();
            /**
             * Map the reported protocol to a transport label.
             */
            if ("unknown".equals(protocol) || "h2".equals(protocol)) {
                protocol = "TCP";
            } else if (protocol.contains("quic")) {
                protocol = "QUIC";
            }

            // Negative byte counts are not reported to the listener.
            if (bytesAvailable > -1) {
                final String tag = protocol;
                // The callback is posted, not run here, so the listener runs off the loading
                // thread.
                ThreadUtils.b(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThroughput(tag, time);
                    }
                });
            }
        }
        return bytesAvailable;
    }
}
