/*
 * Plain holder for media attributes (duration, title, codec, sample rate, language, frame rate),
 * each with a getter and setter. Fields default to zero or null until set, and nothing here checks
 * or converts the values.
 */
package com.ericsson.newcommon.model;

public class MediaMetadata {
    /**
     * Stored exactly as passed to setDurationMs; no unit conversion happens in this class.
     */
    private long durationMs;
    private String title;
    private String codec;
    private int sampleRate;
    private String language;
    private float frameRate;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getTitle() {
        return title;
    }

    public String getCodec() {
        return codec;
    }


    public String getLanguage() {
        return language;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }
}
