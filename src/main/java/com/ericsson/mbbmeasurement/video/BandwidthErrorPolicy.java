/*
 * A load error policy for ExoPlayer media sources that sets the retry delay, the exclusion time
 * and a minimum retry count. Parser errors get a fixed sentinel delay, and other errors back off
 * linearly up to a cap. Only HTTP 404 and 410 responses lead to an exclusion. The retry count
 * grows with the buffered duration of the Player passed to the constructor.
 */
package com.ericsson.mbbmeasurement.video;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public class BandwidthErrorPolicy implements LoadErrorHandlingPolicy {

    private static final int BASE_RETRY_COUNT = 14;

    private Player bandwidthMeter;

    /**
     * @param bandwidthMeter The bandwidth meter to use.
     */
    public BandwidthErrorPolicy(Player bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception,
            int errorCount) {
        // One second per earlier error, capped at 5 s: errorCount 1 gives 0, 3 gives 2000, and 7
        // gives 5000. A ParserException gets Long.MIN_VALUE + 1 instead.
        return exception instanceof ParserException ? -9223372036854775807L
                : Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception,
                  int errorCount) {
        /**
         * Blacklist for 60 seconds on 404 or 410 responses.
         */
        long blacklistDurationMs = -9223372036854775807L;
        // Any other exception or response code keeps the Long.MIN_VALUE + 1 value.
        if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
            int responseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;
            if (responseCode == 404 || responseCode == 410) {
                blacklistDurationMs = 60_000;
            }
        }
        return blacklistDurationMs;
    }

    @Override
    public int getMinimumLoadableRetryCount(int trackType) {
        if (bandwidthMeter != null) {
            long variableBase = 0;
            long keepLatestHighThroughput = 15000;
            long constBase = BASE_RETRY_COUNT;
            /**
             * Add extra retry count depending on the bandwidth.
             */
            long currentBandwidth = bandwidthMeter.getTotalBufferedDuration();
            // Despite its name, currentBandwidth holds buffered milliseconds. Example: 25 000 ms
            // gives (25 000 − 15 000) / 5 000 + 6 = 8, for a total of 22. 12 000 ms gives 5, for
            // 19. A negative value adds nothing, for 14.
            if(currentBandwidth >= keepLatestHighThroughput) {
                variableBase = ((currentBandwidth - keepLatestHighThroughput)/5000)+6;
            } else if(currentBandwidth >= 10000) {
                variableBase = 5;
            } else if(currentBandwidth >= 6000) {
                variableBase = 4;
            } else if(currentBandwidth >= 3000) {
                variableBase = 3;
            } else if(currentBandwidth >= 1000) {
                variableBase = 2;
            } else if(currentBandwidth >= 0) {
                variableBase = 1;
            }
            return (int) (constBase + variableBase);
        }
        // With no player, only the base count of 14 applies.
        return BASE_RETRY_COUNT;
    }
}
