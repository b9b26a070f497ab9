package com.ericsson.mbbmeasurement.manifest;

import java.io.Serializable;

/**
 * PlainMediaItem encapsulates a basic, simple yet playable content.
 */

@SuppressWarnings("unused")
public class PlainMediaItem extends MediaItem implements Serializable
{
}
