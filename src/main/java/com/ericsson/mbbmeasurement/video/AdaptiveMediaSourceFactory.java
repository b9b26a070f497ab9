/*
 * A track selection factory that narrows ExoPlayer's adaptive selection down to one preferred
 * track. The timeout and ratio settings from a StreamProfile go to AdaptiveTrackSelection.Factory.
 * Each time a selection is requested, the superclass builds it, and this class then excludes every
 * track whose format id is set and differs from the preferred track's itag. Each exclusion lasts
 * bufferDurationMs, which the constructor chooses once from the live flag.
 */
package com.ericsson.mbbmeasurement.video;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.common.collect.ImmutableList;

import com.ericsson.mbbmeasurement.streaming.StreamProfile;
import com.ericsson.mbbmeasurement.media.format.MediaTrack;

public class AdaptiveMediaSourceFactory extends AdaptiveTrackSelection.Factory {

    /**
     * Durations applied to formats other than the preferred track.
     */
    private static final long MIN_BUFFER_MS = 5_000; // Used for live streams.
    private static final long MAX_BUFFER_MS = 600_000; // Used otherwise.
    /**
     * Set to 5 000 ms for live streams and 600 000 ms otherwise, and passed as the exclusion time
     * of each excluded track.
     */
    private long bufferDurationMs;
    private AdaptiveTrackSelection mediaSource;
    private BandwidthMeter bandwidthMeter;
    private StreamProfile dataSourceFactory;

    private MediaTrack preferredTrack;
    private MediaTrack fallbackTrack;

    public AdaptiveMediaSourceFactory(BandwidthMeter bandwidthMeter, StreamProfile dataSourceFactory, boolean  live,
            MediaTrack preferredTrack, MediaTrack fallbackTrack) {
        super(dataSourceFactory.getConnectTimeoutMs(), dataSourceFactory.getTimeoutMs(), dataSourceFactory.getReadTimeoutMs(),
                dataSourceFactory.getBufferRatio(), dataSourceFactory.getRecoveryRatio(), Clock.DEFAULT);
        this.bandwidthMeter = bandwidthMeter;
        this.dataSourceFactory = dataSourceFactory;
        this.preferredTrack = preferredTrack;
        this.fallbackTrack = fallbackTrack;
        if(!live){
            this.bufferDurationMs = MAX_BUFFER_MS;
        }else{
            this.bufferDurationMs = MIN_BUFFER_MS;
        }
    }

    @Override
    protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type,
            BandwidthMeter bandwidthMeter, ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint> checkpoints) {
        // Overwritten on every call, so the field holds only the most recent selection.
        mediaSource = super.createAdaptiveTrackSelection(group, tracks, type, bandwidthMeter, checkpoints);
        for (int i = 0; i < tracks.length; i++) {
            Format trackFormat = group.getFormat(tracks[i]);
            // Formats with no id are never excluded and stay selectable. preferredTrack must be
            // non-null whenever a format has an id. Example: with itag x and track ids x and y,
            // only y is excluded.
            if (trackFormat.id != null && !preferredTrack.getItag().equals(trackFormat.id)) {
                // blacklist takes an index within the selection, not within the group, so the
                // format is mapped back through indexOf.
                mediaSource.blacklist(mediaSource.indexOf(trackFormat), bufferDurationMs);
            }
        }
        return mediaSource;
    }
}
