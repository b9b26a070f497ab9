package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import c.c.a.a.a0;
import c.c.a.a.c0;
import c.c.a.a.k0;
import c.c.a.a.x0.h0;
import c.c.a.a.x0.t0;
import c.c.a.a.x0.u0;
import c.c.a.a.z0.a_2;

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
public class TrackListManager implements c.c.a.a.a1.g_2.a_2 {

    /**
     * Receives one stream type's lists. Labels and ids are parallel, one entry per format.
     * selectedUrl is the chosen default id, or null when nothing matched.
     */
    public interface StreamListListener{
        void onVideoTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl);
        void onAudioTracks(ArrayList<String> labels, ArrayList<String> urls, String selectedUrl);
    }

    private k0 player;
    private Context context;
    /**
     * These hold the renderer indices found in the last tracks-changed callback. They stay 0 until
     * a renderer of that type reports track groups.
     */
    private int videoTrackIndex;
    private int audioTrackIndex;
    private c.c.a.a.a1.s bandwidthMeter;
    private c.c.a.a.z0.c_2 trackSelector;
    private c.c.a.a.z0.g_2.a_2 trackSelectionFactory;
    /**
     * These hold the result of the last selectTrack call and are read by notifyTracks. Video and
     * audio share them, so the two selections must run one after the other.
     */
    private u0 trackGroups;
    private boolean[] trackEnabled;
    private String videoId;
    private String audioId;
    private StreamListListener listener;

    /**
     * These lists are cleared and refilled on every notify, and the same instances go to the
     * listener. A listener that keeps them sees them change on the next call.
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

    /**
     * initPlayer must have run first, because player is only assigned there.
     */
    public void release() {
        player.release();
    }

    /**
     * Call this before loadSource. new Handler() binds to the calling thread's Looper, so the
     * calling thread needs one. Passing this to the bandwidth meter is why the empty callback at
     * the bottom exists.
     */
    public void initPlayer() {
        bandwidthMeter = new c.c.a.a.a1.s(new Handler(),this);
        trackSelectionFactory = new a_2.a_3(bandwidthMeter);
        trackSelector = new c.c.a.a.z0.c_2(trackSelectionFactory);
        player = c.c.a.a.m.a(new c.c.a.a.j(context), trackSelector);
        player.a(new c0.d_2() {
            @Override
            public void a(a0 playbackParameters) {

            }

            @Override
            public void a(boolean isLoading) {

            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void b(int repeatMode) {

            }

            @Override
            public void b(boolean shuffleModeEnabled) {

            }

            @Override
            public void a(c.c.a.a.k error) {

            }

            @Override
            public void a() {

            }

            // This is the only callback with a body. It records a renderer index per type,
            // publishes both lists, and then releases the player.
            @Override
            public void a(u0 trackGroupArray, c.c.a.a.z0.h_2 trackSelections) {
                c.c.a.a.z0.e_2.a_2 mappedTrackInfo = trackSelector.c();
                if (mappedTrackInfo != null) {
                    // If several renderers share a type, the highest index wins.
                    for (int i = 0; i < mappedTrackInfo.a; i++) {
                        u0 rendererTrackGroups = mappedTrackInfo.c(i);

                        // Renderers with no track groups are skipped, so they cannot overwrite a
                        // found index.
                        if (rendererTrackGroups.c3 != 0) {
                            int trackType = player.d(i);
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
                    // above.
                    selectTrack(trackSelector, videoTrackIndex, 2);
                    selectTrack(trackSelector, audioTrackIndex, 1);
                    player.release();
                }
                Log.d("ConfigActivity", "Tracks changed");
            }

            @Override
            public void c(int reason) {

            }


        });


    }

    /**
     * This only prepares the player. Lists arrive later through the tracks-changed callback, not
     * from this method.
     */
    public void loadSource(Uri uri, int trackType){
        h0 mediaSource = FormatDescriber.createDataSource(context, player, uri, trackType, false);

        player.b(new c.c.a.a.u0.e_2(){
            @Override
            public void a(c.c.a.a.u0.a_2 metadata) {
                Log.d("ConfigActivity:", "metadata");
            }
        });

        player.a(mediaSource);

    }

    /**
     * A group counts as enabled only when the factory is set, the mapped value for it is nonzero,
     * and it holds more than one track. The chosen id for the type is reset so notifyTracks picks
     * it again. Nothing happens when no mapped info exists.
     */
    private void selectTrack(c.c.a.a.z0.c_2 selector, int rendererIndex, int trackType) {
        c.c.a.a.z0.e_2.a_2 mappedTrackInfo = selector.c();
        if (mappedTrackInfo != null) {
            trackGroups = mappedTrackInfo.c(rendererIndex);
            trackEnabled = new boolean[trackGroups.c3];
            for (int i = 0; i < trackEnabled.length; i++) {
                int isUnsupportedTrackType = mappedTrackInfo.a(rendererIndex, i, false);
                trackEnabled[i] =
                        trackSelectionFactory != null
                                && isUnsupportedTrackType != 0
                                && trackGroups.a(i).c3 > 1;
            }
            // track type 2 is video, 1 is audio
            if(trackType == 2){
                videoId = null;
            }else  if (trackType == 1){
                audioId = null;
            }
            notifyTracks(trackType);
        }
    }

    /**
     * Every format of every group is flattened in order. For example, groups [[a,b],[c]] give ids
     * [a,b,c]. If trackGroups is null, the listener gets the previous lists unchanged.
     */
    private void notifyTracks(int trackType){
        if(trackType == 2){
            if (trackGroups != null) {
                videoLabels.clear();
                videoIds.clear();
                for (int i = 0; i < trackGroups.c3; i++) {
                    t0 trackGroup = trackGroups.a(i);
                    boolean trackIsAvailable = trackEnabled[i];
                    for (int j = 0; j < trackGroup.c3; j++) {
                        c.c.a.a.q format = trackGroup.a(j);
                        String isTrackSupported = FormatDescriber.describeFormat(format);
                        videoLabels.add(isTrackSupported);
                        // Only the first description containing both "x360" and "webm" becomes the
                        // default. Later matches are still listed.
                        if (videoId == null){
                            if (isTrackSupported.contains("x360") && isTrackSupported.contains("webm")){
                                videoId = format.c3;

                            }
                        }
                        videoIds.add(format.c3);
                    }
                }
            }

            listener.onVideoTracks(videoLabels,videoIds,videoId);
        }
        if (trackType == 1) {
            if (trackGroups != null) {
                audioLabels.clear();
                audioIds.clear();
                for (int i = 0; i < trackGroups.c3; i++) {
                    t0 trackGroup = trackGroups.a(i);
                    boolean trackIsAvailable = trackEnabled[i];
                    for (int j = 0; j < trackGroup.c3; j++) {
                        c.c.a.a.q format = trackGroup.a(j);
                        String isTrackSupported = FormatDescriber.describeFormat(format);
                        audioLabels.add(isTrackSupported);
                        if (audioId == null) {
                            // The default audio is the format whose id is exactly "140". A format
                            // with a null id throws here.
                            if (format.c3.equals("140")) {
                                audioId = format.c3;

                            }
                        }
                        audioIds.add(format.c3);
                    }
                }
            }
            listener.onAudioTracks(audioLabels, audioIds,audioId);
        }
    }

    /**
     * This is left empty and is required by the interface implemented for the bandwidth meter.
     */
    @Override
    public void a(int elapsedMs, long bytesTransferred, long bitrateEstimate) {

    }
}
