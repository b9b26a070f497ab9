package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;

/**
 * Lists the video and audio tracks of an adaptive (DASH) manifest with a throw-away player that
 * has no view: loadMedia prepares the manifest in it, and once the player knows the tracks they go
 * to the listener and the player is released. For each type the listener gets the labels
 * (FormatDescriber), the track ids, the filtered track (the highest-bitrate one the device can
 * play) and the default track (the one the player would start with), video first.
 */
public class ConfigLoader {

    /** The config screen's listener: the options to offer, then the end of the load. */
    public interface ConfigListener {
        void onVideoOptions(ArrayList<String> labels, ArrayList<String> values, String filtered, String defaultTrack);

        void onAudioOptions(ArrayList<String> labels, ArrayList<String> values, String filtered, String defaultTrack);

        /** The load ended without options. */
        void onSettingsChanged();
    }

    /** A test's listener: the tracks to play with, then the start. */
    public interface TrackListener {
        /** Play with the tracks chosen so far; also the answer to a manifest that can't be read. */
        void startPlayback();

        void onAudioSelected(ArrayList<String> labels, ArrayList<String> values, String filtered, String defaultTrack);

        void onVideoTrackSelected(ArrayList<String> labels, ArrayList<String> values, String filtered, String defaultTrack);
    }

    private final Context context;
    private ConfigListener configListener;
    private TrackListener trackListener;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;

    public ConfigLoader(Context context, ConfigListener listener) {
        this.context = context;
        this.configListener = listener;
    }

    public ConfigLoader(Context context, TrackListener listener) {
        this.context = context;
        this.trackListener = listener;
    }

    /** Begins a new load: a load under way is dropped, so its tracks no longer reach the listener. */
    public void startLoading() {
        cancel();
    }

    /**
     * Prepares the manifest at the uri in a new player, on the calling thread's Looper; the tracks
     * come later through the listener.
     */
    public void loadMedia(Uri uri) {
        // Only one player per loader: the previous one is released before a new one is built.
        cancel();
        trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
                // Tracks can change with an empty array before the manifest is read, and the
                // mapped info is null until the selector has run. Only the first report with
                // tracks is passed on.
                if (info != null && trackGroups.length > 0) {
                    notifyTracks(info, trackSelections, C.TRACK_TYPE_VIDEO);
                    notifyTracks(info, trackSelections, C.TRACK_TYPE_AUDIO);
                    // Releasing here ends the load, so the listener hears each type once per
                    // loadMedia call.
                    cancel();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The player is gone before the listener hears of the error, so the listener may
                // start another load from the callback.
                cancel();
                if (configListener != null) {
                    configListener.onSettingsChanged();
                } else {
                    trackListener.startPlayback();
                }
            }
        });
        player.setMediaSource(FormatDescriber.createDataSource(context, player, uri, 0, false));
        player.prepare();
    }

    /** Releases the player; a load under way reports nothing more. */
    public void cancel() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyTracks(MappingTrackSelector.MappedTrackInfo info, TrackSelectionArray selections, int type) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        String filtered = null;
        // Starting below 0 skips tracks whose bitrate is Format.NO_VALUE (-1), so if no playable
        // track has a bitrate, filtered stays null. Ties keep the first track seen.
        int filteredBitrate = -1;
        String defaultTrack = null;
        // Tracks of every renderer of the type go into one list; labels and ids stay parallel by
        // index.
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != type) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                TrackGroup trackGroup = groups.get(group);
                for (int track = 0; track < trackGroup.length; track++) {
                    Format format = trackGroup.getFormat(track);
                    labels.add(FormatDescriber.describeFormat(format));
                    ids.add(format.id);
                    // Unsupported tracks are still listed but can never become the filtered one.
                    if (info.getTrackSupport(renderer, group, track) == C.FORMAT_HANDLED && format.bitrate > filteredBitrate) {
                        filtered = format.id;
                        filteredBitrate = format.bitrate;
                    }
                }
            }
            TrackSelection selection = selections.get(renderer);
            // The default comes from the first renderer of the type that has a selection. A
            // disabled renderer has none, so the default can stay null.
            if (defaultTrack == null && selection instanceof ExoTrackSelection) {
                defaultTrack = ((ExoTrackSelection) selection).getSelectedFormat().id;
            }
        }
        // Both types are always reported, with empty lists and null tracks when the manifest has
        // none of that type.
        if (type == C.TRACK_TYPE_VIDEO) {
            if (configListener != null) {
                configListener.onVideoOptions(labels, ids, filtered, defaultTrack);
            } else {
                trackListener.onVideoTrackSelected(labels, ids, filtered, defaultTrack);
            }
        } else if (configListener != null) {
            configListener.onAudioOptions(labels, ids, filtered, defaultTrack);
        } else {
            trackListener.onAudioSelected(labels, ids, filtered, defaultTrack);
        }
    }
}
