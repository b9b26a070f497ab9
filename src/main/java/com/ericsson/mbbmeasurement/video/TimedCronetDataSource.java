package com.ericsson.mbbmeasurement.video;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;

import org.chromium.net.CronetEngine;

/**
 * Data source that reports each opened connection's protocol, read from the response's status line,
 * and open time to a listener. It reads over the platform's HTTP stack: ExoPlayer's Cronet data source
 * is not served, so the engine is not used for the transfer.
 */
public class TimedCronetDataSource extends DefaultHttpDataSource {

    private ThroughputListener listener;

    public TimedCronetDataSource(CronetEngine engine, ThroughputListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        long bytesAvailable = super.open(dataSpec);

        /**
         * Get current time.
         */
        final long time = System.currentTimeMillis();
        if (listener != null) {
            // Protocol reported for the opened response, mapped to a transport label below; labels
            // other than these pass through unchanged.
            List<String> statusLine = getResponseHeaders().get(null);
            String protocol = statusLine != null ? statusLine.get(0).split(" ")[0].toLowerCase() : "unknown";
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
                new Handler(Looper.getMainLooper()).post(new Runnable() {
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
