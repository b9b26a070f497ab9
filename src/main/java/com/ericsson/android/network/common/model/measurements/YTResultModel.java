/*
 * Collects one video-streaming measurement: start and end times, a location reading, radio info,
 * technology, per-sample player items, summary video info and an event log. Calling setVideoEvents
 * stores the log. A single pass in storeKPIs then derives start time, prebuffer time, rebuffer
 * count and total, stall ratio and freeze rate, and PlaybackUtils supplies the quality-switch
 * count afterwards. Playback time and video duration are not stored; each call computes them from
 * the info model and the item list.
 */
package com.ericsson.android.network.common.model.measurements;

import net.lanberio.radio.RadioInfo;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.VideoEventLog;

import app.playback.metrics.PlaybackUtils;

import java.util.ArrayList;
import java.util.List;

public class YTResultModel extends BaseMeasurement {
    private Long endTime;
    private EnvironmentReading locationData;
    private int numOfRebuffers;
    private int prebufferTime;
    private int resolutionChanges;
    private boolean sendVideoEvents;
    private Long startTime;
    private String technology;
    private int totalRebufferTime;
    private List<VideoEventLog> videoEvents;
    private float videoFreezeEventRate;
    private VideoInfoModel videoInfoModel;
    private float videoStallTimeRatio;
    private int videoStartTime;
    private List<YTPerformanceItemModel> ytPerformanceItemModelList;

    /**
     * Appends to the radios list inherited from BaseMeasurement; getRadios returns that same list,
     * not a copy.
     */
    public void addRadio(RadioInfo radio) {
        this.radios.add(radio);
    }

    public Long getEndTime() {
        return this.endTime;
    }

    /**
     * Builds a new one-element list on each call; if no reading was set, the list holds a single
     * null.
     */
    public ArrayList<EnvironmentReading> getLocationData() {
        ArrayList<EnvironmentReading> tmpList = new ArrayList<>();
        tmpList.add(this.locationData);
        return tmpList;
    }

    public int getNumOfRebuffers() {
        return this.numOfRebuffers;
    }

    /**
     * FinalPlaybackTime 12.5 gives 12500. FinalPlaybackTime 0, with a first positive item duration
     * of 30.2, falls back to getVideoDuration and gives 30200. A missing info model gives 0.
     */
    public int getPlaybackTime() {
        if (this.videoInfoModel == null) {
            return 0;
        }
        if (this.videoInfoModel.getFinalPlaybackTime() > 0.0f) {
            return (int) (this.videoInfoModel.getFinalPlaybackTime() * 1000.0f);
        }
        return getVideoDuration();
    }

    public int getPrebufferTime() {
        return this.prebufferTime;
    }

    @Override
    public ArrayList<RadioInfo> getRadios() {
        return this.radios;
    }

    public int getResolutionChanges() {
        return this.resolutionChanges;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    @Override
    public String getTechnology() {
        return this.technology;
    }

    public int getTotalRebufferTime() {
        return this.totalRebufferTime;
    }

    /**
     * Scans items in list order and returns the first positive duration times 1000, so durations
     * 0, 30.2 and 40 give 30200. A null or empty list, or one with no positive value, gives 0.
     */
    public int getVideoDuration() {
        if (this.ytPerformanceItemModelList != null && this.ytPerformanceItemModelList.size() > 0) {
            for (YTPerformanceItemModel item : this.ytPerformanceItemModelList) {
                if (item.getVideoDuration() > 0.0f) {
                    return (int) (item.getVideoDuration() * 1000.0f);
                }
            }
        }
        return 0;
    }

    public List<VideoEventLog> getVideoEvents() {
        return this.videoEvents;
    }

    public float getVideoFreezeEventRate() {
        return this.videoFreezeEventRate;
    }

    public VideoInfoModel getVideoInfoModel() {
        return this.videoInfoModel;
    }

    public float getVideoStallTimeRatio() {
        return this.videoStallTimeRatio;
    }

    public int getVideoStartTime() {
        return this.videoStartTime;
    }

    public boolean isSendVideoEvents() {
        return this.sendVideoEvents;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setLocationData(EnvironmentReading locationData) {
        this.locationData = locationData;
    }

    public void setNumOfRebuffers(int numOfRebuffers) {
        this.numOfRebuffers = numOfRebuffers;
    }

    public void setPrebufferTime(int prebufferTime) {
        this.prebufferTime = prebufferTime;
    }

    public void setSendVideoEvents(boolean sendVideoEvents) {
        this.sendVideoEvents = sendVideoEvents;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setTotalRebufferTime(int totalRebufferTime) {
        this.totalRebufferTime = totalRebufferTime;
    }

    /**
     * The list must be stored before storeKPIs runs, because that method iterates
     * this.videoEvents, and a null list throws there. The counters are added to and never reset,
     * so a second call with the same events doubles them. The cast requires the argument to be an
     * ArrayList; anything else throws ClassCastException.
     */
    public void setVideoEvents(List<VideoEventLog> videoEvents) {
        this.videoEvents = videoEvents;
        storeKPIs();
        this.resolutionChanges = PlaybackUtils.countQualitySwitches((ArrayList<VideoEventLog>) videoEvents);
    }

    public void setVideoInfoModel(VideoInfoModel videoInfoModel) {
        this.videoInfoModel = videoInfoModel;
    }

    public void setVideoStartTime(int videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public void setYtPerformanceItemModelList(List<YTPerformanceItemModel> ytPerformanceItemModelList) {
        this.ytPerformanceItemModelList = ytPerformanceItemModelList;
    }

    private void storeKPIs() {
        long playbackStart = 0;
        VideoEventLog previousVideoEventLog = null;
        long requestTime = 0;
        long stopTime = 0;
        long rebufferStartTime = 0;
        long prebufferStartTime = 0;
        // Single pass in list order. Each start or stop marker uses the most recent matching event
        // seen before it, so the events must arrive sorted by timestamp.
        for (int i = 0; i < this.videoEvents.size(); i++) {
            VideoEventLog item = this.videoEvents.get(i);
            if (this.videoEvents.get(i).getEvent().equals(VideoEvent.PLAYBACK_START)) {
                // Start latency is playback start minus the last streaming request; with no
                // earlier request, requestTime is still 0, so the raw timestamp is stored.
                this.videoStartTime = (int) (this.videoEvents.get(i).getTimestamp() - requestTime);
                playbackStart = this.videoEvents.get(i).getTimestamp();
                this.prebufferTime = (int) (((long) this.prebufferTime) + (this.videoEvents.get(i).getTimestamp() - prebufferStartTime));
            } else if (this.videoEvents.get(i).getEvent().equals(VideoEvent.STREAMING_REQUEST)) {
                requestTime = this.videoEvents.get(i).getTimestamp();
            } else if (this.videoEvents.get(i).getEvent().equals(VideoEvent.REBUFFERING)) {
                this.numOfRebuffers++;
                rebufferStartTime = this.videoEvents.get(i).getTimestamp();
            } else if (this.videoEvents.get(i).getEvent().equals(VideoEvent.PLAYBACK_RESUME)) {
                // Adds resume minus the latest rebuffer start, so rebuffering at 5000 and resuming
                // at 6500 adds 1500.
                this.totalRebufferTime = (int) (((long) this.totalRebufferTime) + (this.videoEvents.get(i).getTimestamp() - rebufferStartTime));
            } else if (this.videoEvents.get(i).getEvent().equals(VideoEvent.PREBUFFERING)) {
                prebufferStartTime = this.videoEvents.get(i).getTimestamp();
            } else if (this.videoEvents.get(i).getEvent().equals(VideoEvent.PLAYBACK_ABORTED) || this.videoEvents.get(i).getEvent().equals(VideoEvent.PLAYBACK_END)) {
                // A later abort or end event overwrites an earlier one, so the last stop wins.
                stopTime = this.videoEvents.get(i).getTimestamp();
            }
            // Runs for every event after its branch and adds rebuffer time when an abort directly
            // follows a rebuffer, with no resume between them.
            checkForRebufferBeforeAbort(previousVideoEventLog, item);
            previousVideoEventLog = item;
        }
        if (playbackStart > 0) {
            // Percentage of the played span spent rebuffering: 3000 over a span of 120000 gives
            // 2.5. Math.abs keeps the result positive when no stop event set stopTime, because the
            // span is then negative.
            this.videoStallTimeRatio = Math.abs(((float) this.totalRebufferTime) / ((float) (stopTime - playbackStart))) * 100.0f;
            if (stopTime - playbackStart > 60000) {
                // Spans over 60000 (one minute in milliseconds) give rebuffers per minute, so 3
                // rebuffers over 180000 gives 3 / 3.0 = 1.0; shorter spans store the raw count.
                this.videoFreezeEventRate = ((float) this.numOfRebuffers) / (((float) (stopTime - playbackStart)) / 60000.0f);
                return;
            }
            this.videoFreezeEventRate = (float) this.numOfRebuffers;
        }
    }

    private void checkForRebufferBeforeAbort(VideoEventLog previousVideoEventLog, VideoEventLog videoEventLog) {
        // REBUFFERING at 5000 followed directly by PLAYBACK_ABORTED at 7000 adds 2000 to
        // totalRebufferTime.
        if (videoEventLog.getEvent().equals(VideoEvent.PLAYBACK_ABORTED) && previousVideoEventLog != null && previousVideoEventLog.getEvent().equals(VideoEvent.REBUFFERING)) {
            this.totalRebufferTime = (int) (((long) this.totalRebufferTime) + (videoEventLog.getTimestamp() - previousVideoEventLog.getTimestamp()));
        }
    }
}
