/*
 * Holds the results of one streaming test and has no Room annotations of its own;
 * MeasurementSummary carries it in its media_summary column. Almost every field is a boxed type
 * marked with Avro Nullable, so a value that was not measured stays null and is written as null
 * instead of as zero. Besides scalar results and session metadata, it holds lists of location,
 * radio and streaming-event samples, with separate automotive lists for locations and radio. Only
 * sessionId and sessionKey are left out of the exported keys; every other field is written under
 * the snake_case name in its annotations.
 */
package com.ericsson.mbbmeasurement.database.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.avro.reflect.AvroIgnore;
import org.apache.avro.reflect.AvroName;
import org.apache.avro.reflect.Nullable;

/**
 * Data model holding the results of streaming test.
 */
public class MediaSummary {

    /**
     * A boxed Integer, so null means not measured. Unboxing it into an int without a null check
     * throws NullPointerException when the value was never set.
     */
    @Nullable
    @AvroName("num_of_rebuffers")
    @com.google.gson.annotations.Expose
    @SerializedName("num_of_rebuffers")
    private Integer numOfRebuffers;

    /**
     * No setter in this class clamps or range-checks a ratio or rate, so the exported value is
     * exactly the float the caller passed.
     */
    @Nullable
    @AvroName("stall_time_ratio")
    @com.google.gson.annotations.Expose
    @SerializedName("stall_time_ratio")
    private Float stallTimeRatio;

    @Nullable
    @AvroName("freeze_event_rate")
    @com.google.gson.annotations.Expose
    @SerializedName("freeze_event_rate")
    private Float freezeEventRate;

    @Nullable
    @AvroName("average_bandwidth")
    @com.google.gson.annotations.Expose
    @SerializedName("average_bandwidth")
    private Float averageBandwidth;

    @Nullable
    @AvroName("resolution_changes")
    @com.google.gson.annotations.Expose
    @SerializedName("resolution_changes")
    private Integer resolutionChanges;

    @Nullable
    @AvroName("video_mos")
    @com.google.gson.annotations.Expose
    @SerializedName("video_mos")
    private Float videoMos;

    @Nullable
    @AvroName("average_video_resolution")
    @com.google.gson.annotations.Expose
    @SerializedName("average_video_resolution")
    private Integer averageVideoResolution;

    @Nullable
    @AvroName("played_time")
    @com.google.gson.annotations.Expose
    @SerializedName("played_time")
    private Integer playedTime;

    @Nullable
    @AvroName("average_buffer")
    @com.google.gson.annotations.Expose
    @SerializedName("average_buffer")
    private Float averageBuffer;

    @Nullable
    @AvroName("max_buffer")
    @com.google.gson.annotations.Expose
    @SerializedName("max_buffer")
    private Float maxBuffer;

    @Nullable
    @AvroName("video_bitrate")
    @com.google.gson.annotations.Expose
    @SerializedName("video_bitrate")
    private Float videoBitrate;

    @Nullable
    @AvroName("audio_bitrate")
    @com.google.gson.annotations.Expose
    @SerializedName("audio_bitrate")
    private Float audioBitrate;

    @Nullable
    @AvroName("playback_aborted")
    @com.google.gson.annotations.Expose
    @SerializedName("playback_aborted")
    private Boolean playbackAborted;

    /**
     * Written as a nested record under resolution_times. The Nullable annotation lets it be
     * absent, in which case Avro writes the null branch of the union.
     */
    @Nullable
    @AvroName("resolution_times")
    @com.google.gson.annotations.Expose
    @SerializedName("resolution_times")
    private AccumulatedVideoTime resolutionTimes;

    /**
     * Lists are stored by reference through their setters. A null list and an empty list differ:
     * Avro writes the first as the null branch and the second as an empty array.
     */
    @Nullable
    @AvroName("locations")
    @com.google.gson.annotations.Expose
    @SerializedName("locations")
    private List<LocationSample> locations;

    /**
     * Kept apart from locations, with its own key and setter; nothing here merges the two lists or
     * removes duplicate samples between them.
     */
    @Nullable
    @AvroName("locations_automotive")
    @com.google.gson.annotations.Expose
    @SerializedName("locations_automotive")
    private List<LocationSample> locationsAutomotive;

    /**
     * Holds RadioSample entries just as radio does, but the two lists are filled independently, so
     * a sample added to one does not appear in the other.
     */
    @Nullable
    @AvroName("radio_automotive")
    @com.google.gson.annotations.Expose
    @SerializedName("radio_automotive")
    private List<RadioSample> radioAutomotive;

    @Nullable
    @AvroName("radio")
    @com.google.gson.annotations.Expose
    @SerializedName("radio")
    private List<RadioSample> radio;

    /**
     * Events keep the order of the list passed to setVideoEventLogs; no sorting by time happens
     * here.
     */
    @Nullable
    @AvroName("video_event_logs")
    @com.google.gson.annotations.Expose
    @SerializedName("video_event_logs")
    private List<StreamingEvent> videoEventLogs;

    /**
     * sessionId and sessionKey are excluded from Avro output. They have no SerializedName annotation either,
     * so they stay local to the object.
     */
    @Nullable
    @AvroIgnore
    private Long sessionId;

    /**
     * Set through its own setter and never checked against sessionId, so either one can be present
     * without the other.
     */
    @Nullable
    @AvroIgnore
    private String sessionKey;

    /**
     * startTime and endTime are independent Longs, and nothing checks their order. A duration a
     * caller computes as endTime minus startTime can therefore come out negative when the end was
     * set earlier than the start.
     */
    @Nullable
    @AvroName("start_time")
    @com.google.gson.annotations.Expose
    @SerializedName("start_time")
    private Long startTime;

    @Nullable
    @AvroName("end_time")
    @com.google.gson.annotations.Expose
    @SerializedName("end_time")
    private Long endTime;

    /**
     * The exported key tz differs from the Java name. Renaming the field leaves the output
     * unchanged, while editing the two annotations changes the key.
     */
    @Nullable
    @AvroName("tz")
    @com.google.gson.annotations.Expose
    @SerializedName("tz")
    private Integer timeZone;

    @Nullable
    @AvroName("service_provider")
    @com.google.gson.annotations.Expose
    @SerializedName("service_provider")
    private String serviceProvider;

    /**
     * A boxed Boolean has three states: true, false, and null for unknown. Using it directly in an
     * if test unboxes it, which throws when the value is null.
     */
    @Nullable
    @AvroName("adaptive_playback")
    @com.google.gson.annotations.Expose
    @SerializedName("adaptive_playback")
    private Boolean adaptivePlayback;

    @Nullable
    @AvroName("transport_protocol")
    @com.google.gson.annotations.Expose
    @SerializedName("transport_protocol")
    private String transportProtocol;

    @Nullable
    @AvroName("streaming_mode")
    @com.google.gson.annotations.Expose
    @SerializedName("streaming_mode")
    private String streamingMode;

    @Nullable
    @AvroName("video_codec")
    @com.google.gson.annotations.Expose
    @SerializedName("video_codec")
    private String videoCodec;

    @Nullable
    @AvroName("video_container")
    @com.google.gson.annotations.Expose
    @SerializedName("video_container")
    private String videoContainer;

    @Nullable
    @AvroName("audio_codec")
    @com.google.gson.annotations.Expose
    @SerializedName("audio_codec")
    private String audioCodec;

    @Nullable
    @AvroName("audio_container")
    @com.google.gson.annotations.Expose
    @SerializedName("audio_container")
    private String audioContainer;

    @Nullable
    @AvroName("host")
    @com.google.gson.annotations.Expose
    @SerializedName("host")
    private String host;

    @Nullable
    @AvroName("url")
    @com.google.gson.annotations.Expose
    @SerializedName("url")
    private String url;

    @Nullable
    @AvroName("name")
    @com.google.gson.annotations.Expose
    @SerializedName("name")
    private String name;

    @Nullable
    @AvroName("duration")
    @com.google.gson.annotations.Expose
    @SerializedName("duration")
    private Integer duration;

    @Nullable
    @AvroName("aspect_ratio")
    @com.google.gson.annotations.Expose
    @SerializedName("aspect_ratio")
    private String aspectRatio;

    @Nullable
    @AvroName("downloaded_bytes")
    @com.google.gson.annotations.Expose
    @SerializedName("downloaded_bytes")
    private Integer downloadedBytes;

    @Nullable
    @AvroName("content_accessed")
    @com.google.gson.annotations.Expose
    @SerializedName("content_accessed")
    private Boolean contentAccessed;

    @Nullable
    @AvroName("ue_resolution")
    @com.google.gson.annotations.Expose
    @SerializedName("ue_resolution")
    private String ueResolution;

    @Nullable
    @AvroName("initial_resolution")
    @com.google.gson.annotations.Expose
    @SerializedName("initial_resolution")
    private String initialResolution;

    @Nullable
    @AvroName("prebuffer_data")
    @com.google.gson.annotations.Expose
    @SerializedName("prebuffer_data")
    private Integer prebufferData;

    @Nullable
    @AvroName("video_start_time")
    @com.google.gson.annotations.Expose
    @SerializedName("video_start_time")
    private Integer videoStartTime;

    @Nullable
    @AvroName("prebuffer_time")
    @com.google.gson.annotations.Expose
    @SerializedName("prebuffer_time")
    private Integer prebufferTime;

    @Nullable
    @AvroName("total_rebuffer_time")
    @com.google.gson.annotations.Expose
    @SerializedName("total_rebuffer_time")
    private Integer totalRebufferTime;

    /**
     * Leaves every field null. A reader that builds instances through this constructor sets only
     * the keys present in its input, so any missing key stays null.
     */
    public MediaSummary() {
    }

    public Integer getResolutionChanges() {
        return resolutionChanges;
    }

    public Float getStallTimeRatio() {
        return stallTimeRatio;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getStreamingMode() {
        return streamingMode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Integer getTotalRebufferTime() {
        return totalRebufferTime;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public String getUeResolution() {
        return ueResolution;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoContainer() {
        return videoContainer;
    }

    /**
     * Returns whatever float was set; the score is not bounded or rounded here.
     */
    public Float getVideoMos() {
        return videoMos;
    }

    public Integer getVideoStartTime() {
        return videoStartTime;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * Accepts null, which clears a start time that was set earlier.
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getAudioContainer() {
        return audioContainer;
    }

    public void setInitialResolution(String initialResolution) {
        this.initialResolution = initialResolution;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public void setStreamingMode(String streamingMode) {
        this.streamingMode = streamingMode;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTimeZone(Integer timeZone) {
        this.timeZone = timeZone;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Float getFreezeEventRate() {
        return freezeEventRate;
    }

    public String getHost() {
        return host;
    }

    public String getInitialResolution() {
        return initialResolution;
    }

    public List<LocationSample> getLocations() {
        return locations;
    }

    public Float getMaxBuffer() {
        return maxBuffer;
    }

    public String getName() {
        return name;
    }

    public Integer getNumOfRebuffers() {
        return numOfRebuffers;
    }

    /**
     * A null result means the flag was never set; it does not mean playback ran to the end.
     */
    public Boolean getPlaybackAborted() {
        return playbackAborted;
    }

    public Integer getPlayedTime() {
        return playedTime;
    }

    public Integer getPrebufferData() {
        return prebufferData;
    }

    public Integer getPrebufferTime() {
        return prebufferTime;
    }

    public List<RadioSample> getRadio() {
        return radio;
    }

    public Boolean getAdaptivePlayback() {
        return adaptivePlayback;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPlayedTime(Integer playedTime) {
        this.playedTime = playedTime;
    }

    public void setPrebufferData(Integer prebufferData) {
        this.prebufferData = prebufferData;
    }

    public void setPrebufferTime(Integer prebufferTime) {
        this.prebufferTime = prebufferTime;
    }

    public void setResolutionChanges(Integer resolutionChanges) {
        this.resolutionChanges = resolutionChanges;
    }

    public void setTotalRebufferTime(Integer totalRebufferTime) {
        this.totalRebufferTime = totalRebufferTime;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setUeResolution(String ueResolution) {
        this.ueResolution = ueResolution;
    }

    public Integer getDownloadedBytes() {
        return downloadedBytes;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setVideoContainer(String videoContainer) {
        this.videoContainer = videoContainer;
    }

    public void setAdaptivePlayback(Boolean adaptivePlayback) {
        this.adaptivePlayback = adaptivePlayback;
    }

    /**
     * Takes an Integer, so a byte count held in a long must be narrowed first, and counts above
     * 2147483647 wrap when cast.
     */
    public void setDownloadedBytes(Integer downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setAudioContainer(String audioContainer) {
        this.audioContainer = audioContainer;
    }

    public void setNumOfRebuffers(Integer numOfRebuffers) {
        this.numOfRebuffers = numOfRebuffers;
    }

    public void setMaxBuffer(Float maxBuffer) {
        this.maxBuffer = maxBuffer;
    }

    public void setStallTimeRatio(Float stallTimeRatio) {
        this.stallTimeRatio = stallTimeRatio;
    }

    public Float getAverageBandwidth() {
        return averageBandwidth;
    }

    public void setVideoMos(Float videoMos) {
        this.videoMos = videoMos;
    }

    public Integer getAverageVideoResolution() {
        return averageVideoResolution;
    }

    public Boolean getContentAccessed() {
        return contentAccessed;
    }

    public void setVideoStartTime(Integer videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setContentAccessed(Boolean contentAccessed) {
        this.contentAccessed = contentAccessed;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setFreezeEventRate(Float freezeEventRate) {
        this.freezeEventRate = freezeEventRate;
    }

    /**
     * Stores the list reference without copying it, so events the caller appends afterwards are
     * included in later serialization.
     */
    public void setVideoEventLogs(List<StreamingEvent> videoEventLogs) {
        this.videoEventLogs = videoEventLogs;
    }

    public List<RadioSample> getRadioAutomotive() {
        return radioAutomotive;
    }

    public void setVideoBitrate(Float videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public Float getAverageBuffer() {
        return averageBuffer;
    }

    public void setAudioBitrate(Float audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAverageBandwidth(Float averageBandwidth) {
        this.averageBandwidth = averageBandwidth;
    }

    public void setAverageBuffer(Float averageBuffer) {
        this.averageBuffer = averageBuffer;
    }

    public void setRadio(List<RadioSample> radio) {
        this.radio = radio;
    }

    public List<LocationSample> getLocationsAutomotive() {
        return locationsAutomotive;
    }

    public void setResolutionTimes(AccumulatedVideoTime resolutionTimes) {
        this.resolutionTimes = resolutionTimes;
    }

    public Float getAudioBitrate() {
        return audioBitrate;
    }

    public void setPlaybackAborted(Boolean playbackAborted) {
        this.playbackAborted = playbackAborted;
    }

    public void setAverageVideoResolution(Integer averageVideoResolution) {
        this.averageVideoResolution = averageVideoResolution;
    }

    /**
     * Replaces only the automotive radio list; the list set by setRadio is left as it is.
     */
    public void setRadioAutomotive(List<RadioSample> radioAutomotive) {
        this.radioAutomotive = radioAutomotive;
    }

    /**
     * Replaces the whole list rather than appending to it, and passing null drops every earlier
     * sample.
     */
    public void setLocations(List<LocationSample> locations) {
        this.locations = locations;
    }

    public void setLocationsAutomotive(List<LocationSample> locationsAutomotive) {
        this.locationsAutomotive = locationsAutomotive;
    }
}
