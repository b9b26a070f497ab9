package com.ericsson.mbbmeasurement.video;

import com.ericsson.mbbmeasurement.manifest.MediaItem;

import java.util.ArrayList;

/**
 * Results of a lookup that resolves a video id: the media to play, the list to choose from, or an
 * error message.
 */
public interface VideoCallback {

    void onVideoSelected(MediaItem media);

    void onVideosLoaded(ArrayList<MediaItem> videos);

    /**
     * Receives a message ready to show, not a resource id; both loaders resolve the string before
     * calling this.
     */
    void setValue(String errorMessage);
}
