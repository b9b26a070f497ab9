package com.ericsson.newcommon.model;

/**
 * Playback event types, each carrying a display label; toString returns that label, so string
 * concatenation and logs show "Playback Start" rather than PLAYBACK_START.
 */
public enum VideoEvent {
    STREAMING_REQUEST("Streaming Request"),
    PREBUFFERING("Prebuffering"),
    VIDEO_TRACK_CHANGE("Video Track Change"),
    PLAYBACK_START("Playback Start"),
    REBUFFERING("Rebuffering"),
    PLAYBACK_RESUME("Playback Resume"),
    PLAYBACK_END("Playback End"),
    PLAYBACK_ABORTED("Playback Aborted"),
    TRANSPORT_PROTOCOL_CHANGE("Transport Protocol Change"),
    ERROR("Error"),
    AD_START("Ad Start"),
    AD_END("Ad End");
    private final String value;

    VideoEvent(String value) {
        this.value = value;
    }

    /**
     * This overloads equals rather than overriding equals(Object). It is case-sensitive against
     * the label: PLAYBACK_END.equals("Playback End") is true, while "PLAYBACK_END" gives false.
     */
    public boolean equals(String value) {
        return getValue().equals(value);
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
