package com.ericsson.mbbmeasurement.video;

import com.ericsson.mbbmeasurement.manifest.MediaItem;

import java.io.Serializable;

/**
 * Serializable track information.
 */
public class SerializableTrackInfo extends MediaItem implements Serializable {
}
