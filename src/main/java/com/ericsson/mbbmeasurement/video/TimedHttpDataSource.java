/*
 * An HTTP data source that reports, on the main thread, the time each connection opened, always
 * labelled TCP.
 */
package com.ericsson.mbbmeasurement.video;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.base.Predicate;

public class TimedHttpDataSource extends DefaultHttpDataSource {

    private ThroughputListener listener;


    public TimedHttpDataSource(@Nullable String userAgent,
            @Nullable Predicate<String> contentTypePredicate, ThroughputListener listener) {
        super(userAgent);
        setContentTypePredicate(contentTypePredicate);
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        // When super.open returns, the connection is open and the response has been read, so the
        // time taken next marks when data becomes readable. If open throws, nothing is reported.
        long bytesAvailable = super.open(dataSpec);
        /**
         * Get current time.
         */
        final long time = System.currentTimeMillis();
        // The time is taken on the loading thread before posting, so a delay on the main thread
        // doesn't shift it. A report is posted after every successful open, with no check on
        // bytesAvailable.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onThroughput("TCP", time);
                }
            });
        }
        return bytesAvailable;
    }
}
