/*
 * Holds the figures of one playback as a plain mutable bean: each setter stores its argument
 * unchanged and each getter returns the stored value, with no checks or conversion. Fields a
 * caller never sets keep Java defaults of 0, 0.0f, false or null, and the event log list
 * accumulates entries for the life of the object. Two int overloads share a name with String or
 * float setters but write other fields, so the argument's type decides which field changes.
 */
package com.ericsson.mbbmeasurement.video;

import com.ericsson.newcommon.model.ResolutionTimes;
import com.ericsson.newcommon.model.VideoEventLog;

import java.util.ArrayList;

/**
 * One playback's summary as PlaybackMonitor builds it; each field's comment says what its setter
 * is given.
 */
public class VideoInfo {
    /**
     * Created once and never replaced, so it is never null; with no setter for it, entries are
     * added by mutating the list that getFormats returns.
     */
    private final ArrayList<VideoEventLog> formats = new ArrayList<>();
    /**
     * The millisecond timings are held as int, so the largest value that fits is 2147483647 ms,
     * roughly 24.8 days.
     */
    private int width; // initial delay, ms
    private int height; // prebuffer time, ms
    private int duration; // stall time, ms
    private int startOffset; // rebuffer count
    private int endOffset; // media duration, ms
    private int segmentCount; // played time, ms
    private String cdnUrl; // title
    private String codec; // content id
    private int sampleRate; // prebuffer bytes
    private float progress; // average buffer, ms
    private float volume; // max buffer, ms
    private float loadProgress; // bitrate
    private int channelCount; // frame rate, or bytes downloaded
    private String resolutionName; // video codecs
    private String name; // video codec
    private String url; // audio codecs
    private String id; // audio codec
    private String mimeType; // host
    private float playbackRate; // average bandwidth
    private int level; // 1 when live
    private String language; // streaming mode
    private String path; // initial resolution
    private float rotation; // stall time, % of the time since playback start
    private float avgSpeed; // freezes a minute
    private float maxSpeed; // vMOS, -1 when none
    /**
     * Stays null until setResolutionTimes is called, so code reading getResolutionTimes must allow
     * for null.
     */
    private ResolutionTimes resolutionTimes; // time at each resolution
    /**
     * Both flags start false, so a fresh object reads as not started and, through ready, as
     * already ended until the setters run.
     */
    private boolean finished; // playback started
    private boolean ready; // playback not ended
    private String subtitle; // transport protocol
    private float brightness; // average video bitrate
    private float zoom; // average audio bitrate
    private String title; // aspect ratio
    private int qualitySwitches; // quality switch count
    private int averageResolution; // average resolution

    /**
     * Returns the field itself rather than a copy, so anything added or removed through the result
     * changes this object.
     */
    public ArrayList<VideoEventLog> getFormats() {
        return formats;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getLoadProgress() {
        return loadProgress;
    }

    public void setLoadProgress(float loadProgress) {
        this.loadProgress = loadProgress;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getResolutionName() {
        return resolutionName;
    }

    public void setResolutionName(String resolutionName) {
        this.resolutionName = resolutionName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(float playbackRate) {
        this.playbackRate = playbackRate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public ResolutionTimes getResolutionTimes() {
        return resolutionTimes;
    }

    public void setResolutionTimes(ResolutionTimes resolutionTimes) {
        this.resolutionTimes = resolutionTimes;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQualitySwitches() {
        return qualitySwitches;
    }

    /**
     * An int argument selects this overload over setPath(String); it stores the quality switch
     * count that getQualitySwitches returns and leaves path unchanged.
     */
    public void setPath(int qualitySwitches) {
        this.qualitySwitches = qualitySwitches;
    }

    public int getAverageResolution() {
        return averageResolution;
    }

    /**
     * Overload resolution picks the field: setProgress(5) with an int calls this method and sets
     * averageResolution, while setProgress(5f) calls the float version and sets progress, so an
     * int meant for progress must be cast to float first.
     */
    public void setProgress(int averageResolution) {
        this.averageResolution = averageResolution;
    }
}
