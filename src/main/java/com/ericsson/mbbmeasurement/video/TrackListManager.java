/*
 * Loads one stream into a short-lived ExoPlayer only to read its track list, then reports format
 * labels and ids to a StreamListListener. initPlayer must run before loadSource, since loadSource
 * uses the player it builds. When ExoPlayer reports tracks, onTracksChanged finds the audio and
 * video renderer indices, calls selectTrack for each and releases the player. selectTrack fills
 * the shared trackGroups and trackEnabled fields and resets the default id; notifyTracks then
 * turns those groups into label and id lists and picks a default, and the same list objects are
 * cleared and refilled on every call.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;

/**
 * Manages the audio and video tracks of a stream. Use an instance of this
 * class to gather track ids.
 *
 * The class reads all the stream's tracks, extracts their labels and ids and provides
 * them through an interface.
 *
 * Use a loadSource per stream type (video or audio) to bind the track info and identify the
 * stream. Video and audio should be loaded separately.
 *
 */
public class TrackListManager implements BandwidthMeter.EventListener {

    /**
     * Receives a label list, an id list whose positions match the labels, and the default id,
     * which is null when no format met the default rule.
     */
    public interface StreamListListener{
        void onVideoTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl);
        void onAudioTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl);
    }

    private SimpleExoPlayer player;
    private Context context;
    /**
     * Renderer positions set in onTracksChanged; both stay 0 until a renderer of that type with
     * track groups is seen.
     */
    private int videoTrackIndex;
    private int audioTrackIndex;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    private ExoTrackSelection.Factory trackSelectionFactory;
    /**
     * Scratch state written by selectTrack and read right after by notifyTracks within the same
     * call.
     */
    private TrackGroupArray trackGroups;
    private boolean[] trackEnabled;
    /**
     * Default ids, reset to null by selectTrack before each notify so every listing picks its
     * default afresh.
     */
    private String videoId;
    private String audioId;
    private StreamListListener listener;

    /**
     * Parallel lists: the label at position k describes the format whose id is at position k of
     * the matching id list.
     */
    private ArrayList<String> videoLabels;
    private ArrayList<String> videoIds;
    private ArrayList<String> audioLabels;
    private ArrayList<String> audioIds;

    public TrackListManager(Context context, StreamListListener listener) {
        this.context = context;
        this.listener = listener;
        videoLabels = new ArrayList<>();
        videoIds = new ArrayList<>();
        audioLabels = new ArrayList<>();
        audioIds = new ArrayList<>();
    }

    public void release() {
        // Requires initPlayer to have run first, since the player is created there.
        player.release();
    }

    public void initPlayer() {
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // The Handler binds to the calling thread's Looper; samples arrive at onBandwidthSample,
        // which ignores them.
        bandwidthMeter.addEventListener(new Handler(), this);
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The factory is kept so selectTrack can require it when deciding whether a track group is
        // enabled.
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter).build();
        // BandwidthErrorPolicy reads the buffered duration from the loading thread.
        player.setThrowsWhenUsingWrongThread(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {
                // Mapped info is null until the selector has assigned tracks to renderers; in that
                // case nothing is reported and the player is kept.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);

                        // Renderers with no track groups are skipped, so they never overwrite an
                        // index already found.
                        if (rendererTrackGroups.length != 0) {
                            // Renderer type 1 is audio and 2 is video, the same codes selectTrack
                            // and notifyTracks use.
                            int trackType = player.getRendererType(i);
                            switch (trackType) {
                                case 1: // audio
                                    audioTrackIndex = i;
                                    break;
                                case 2: // video
                                    videoTrackIndex = i;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Video is published before audio on every change, using the indices found
                    // above. Audio is published only when its index refers to an audio renderer.
                    selectTrack(trackSelector, videoTrackIndex, 2);
                    if (player.getRendererType(audioTrackIndex) == 1) {
                        selectTrack(trackSelector, audioTrackIndex, 1);
                    }
                    // The player exists only to read the track list, so it is released right after
                    // reporting; another loadSource needs a fresh initPlayer first.
                    player.release();
                }
                Log.d("ConfigActivity", "Tracks changed");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }


        });


    }

    public void loadSource(Uri uri, int trackType){
        MediaSource mediaSource = FormatDescriber.createDataSource(context, player, uri, trackType, false);

        // A new logging output is added on each call, so repeated loads on one player accumulate
        // outputs.
        player.addMetadataOutput(new MetadataOutput(){
            @Override
            public void onMetadata(Metadata metadata) {
                Log.d("ConfigActivity:", "metadata");
            }
        });

        // Preparing starts loading; the track lists arrive later, asynchronously, through
        // onTracksChanged.
        player.prepare(mediaSource);

    }

    /**
     * Marks a group enabled only when the factory exists, the renderer reports nonzero adaptive
     * support for it, and it holds more than one format; a group with a single format is never
     * enabled.
     */
    private void selectTrack(DefaultTrackSelector selector, int rendererIndex, int trackType) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = selector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            trackEnabled = new boolean[trackGroups.length];
            for (int i = 0; i < trackEnabled.length; i++) {
                int isUnsupportedTrackType = mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false);
                trackEnabled[i] =
                        trackSelectionFactory != null
                                && isUnsupportedTrackType != 0
                                && trackGroups.get(i).length > 1;
            }
            // track type 2 is video, 1 is audio
            if(trackType == 2){
                videoId = null;
            }else  if (trackType == 1){
                audioId = null;
            }
            // Called with trackGroups already set to this renderer's groups, so the non-null
            // checks in notifyTracks pass.
            notifyTracks(trackType);
        }
    }

    private void notifyTracks(int trackType){
        if(trackType == 2){
            if (trackGroups != null) {
                videoLabels.clear();
                videoIds.clear();
                // Every format of every group is listed, enabled or not.
                for (int i = 0; i < trackGroups.length; i++) {
                    TrackGroup trackGroup = trackGroups.get(i);
                    boolean trackIsAvailable = trackEnabled[i];
                    for (int j = 0; j < trackGroup.length; j++) {
                        Format format = trackGroup.getFormat(j);
                        // The describeFormat text is used both as the visible label and for
                        // choosing the default.
                        String isTrackSupported = FormatDescriber.describeFormat(format);
                        videoLabels.add(isTrackSupported);
                        // The first format whose label contains both "x360" and "webm" becomes the
                        // default; later matches are ignored, and if none match videoId stays
                        // null.
                        if (videoId == null){
                            if (isTrackSupported.contains("x360") && isTrackSupported.contains("webm")){
                                videoId = format.id;

                            }
                        }
                        videoIds.add(format.id);
                    }
                }
            }

            // Called even when no format qualifies, then with a null default id.
            listener.onVideoTracks(videoLabels,videoIds,videoId);
        }
        if (trackType == 1) {
            if (trackGroups != null) {
                audioLabels.clear();
                audioIds.clear();
                for (int i = 0; i < trackGroups.length; i++) {
                    TrackGroup trackGroup = trackGroups.get(i);
                    boolean trackIsAvailable = trackEnabled[i];
                    for (int j = 0; j < trackGroup.length; j++) {
                        Format format = trackGroup.getFormat(j);
                        String isTrackSupported = FormatDescriber.describeFormat(format);
                        audioLabels.add(isTrackSupported);
                        if (audioId == null) {
                            // The default audio is the format whose id is exactly "140".
                            if ("140".equals(format.id)) {
                                audioId = format.id;

                            }
                        }
                        audioIds.add(format.id);
                    }
                }
            }
            // Audio lists are delivered separately from video, so a listener may receive the two
            // in separate calls from separate track changes.
            listener.onAudioTracks(audioLabels, audioIds,audioId);
        }
    }

    /**
     * Bandwidth samples are received but not used.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {

    }
}
