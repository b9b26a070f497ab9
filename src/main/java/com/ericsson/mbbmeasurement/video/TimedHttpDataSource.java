package com.ericsson.mbbmeasurement.video;

import androidx.annotation.i0;

import c.c.a.a.a1.b0;
import c.c.a.a.b1.a0;

import org.chromium.base.ThreadUtils;

/**
 * HTTP data source that always reports "TCP" with the open time to a listener.
 */
public class TimedHttpDataSource extends c.c.a.a.r0.b.b_2 {

    private ThroughputListener listener;


    public TimedHttpDataSource(f.i.a_2 factory, @i0 String userAgent,
            @i0 a0<String> contentTypePredicate, ThroughputListener listener) {
        super(factory, userAgent, contentTypePredicate);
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
            // Posted so the listener runs off the loading thread.
            ThreadUtils.b(new Runnable() {
                @Override
                public void run() {
                    listener.onThroughput("TCP", time);
                }
            });
        }
        return bytesAvailable;
    }
}
