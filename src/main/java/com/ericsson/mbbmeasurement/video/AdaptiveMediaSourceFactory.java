package com.ericsson.mbbmeasurement.video;

import c.c.a.a.x0.t0;
import c.c.a.a.z0.a_2;

import com.ericsson.mbbmeasurement.streaming.StreamProfile;
import com.ericsson.mbbmeasurement.video.tracks.MediaTrack;

/**
 * Builds the adaptive track selection and gives every non-preferred format a fixed buffer
 * duration.
 */
public class AdaptiveMediaSourceFactory implements c.c.a.a.z0.g_2.a_2 {

    /**
     * Durations applied to formats other than the preferred track.
     */
    private static final long MIN_BUFFER_MS = 5_000; // Used for live streams.
    private static final long MAX_BUFFER_MS = 600_000; // Used otherwise.
    private long bufferDurationMs;
    private a_2 mediaSource;
    private c.c.a.a.a1.g_2 bandwidthMeter;
    private StreamProfile dataSourceFactory;

    private MediaTrack preferredTrack;
    private MediaTrack fallbackTrack;

    public AdaptiveMediaSourceFactory(c.c.a.a.a1.g_2 bandwidthMeter, StreamProfile dataSourceFactory, boolean  live,
            MediaTrack preferredTrack, MediaTrack fallbackTrack) {
        this.bandwidthMeter = bandwidthMeter;
        this.dataSourceFactory = dataSourceFactory;
        this.preferredTrack = preferredTrack;
        this.fallbackTrack = fallbackTrack;
        // Live streams get the short 5 s duration, others 600 s.
        if(!live){
            this.bufferDurationMs = MAX_BUFFER_MS;
        }else{
            this.bufferDurationMs = MIN_BUFFER_MS;
        }
    }

    @Override
    public c.c.a.a.z0.g_2 a(t0 group, c.c.a.a.a1.g_2 bandwidthMeter, int... tracks) {
        mediaSource = new a_2(group, tracks, bandwidthMeter, dataSourceFactory.getConnectTimeoutMs(),
                dataSourceFactory.getTimeoutMs(), dataSourceFactory.getReadTimeoutMs(),
                dataSourceFactory.getBufferRatio(), dataSourceFactory.getRecoveryRatio(),
                dataSourceFactory.getPollIntervalMs(), c.c.a.a.b1.g_2.a);
        for (int i = 0; i < tracks.length; i++) {
            c.c.a.a.q trackFormat = group.a(tracks[i]);
            // Formats without an id are skipped; preferredTrack must be non-null here.
            if (trackFormat.c3 != null && !preferredTrack.c().equals(trackFormat.c3)) {
                // Format index within this selection comes from the selection itself, then the
                // duration is applied to it.
                mediaSource.a(mediaSource.a(trackFormat), bufferDurationMs);
            }
        }
        return mediaSource;
    }
}
