/*
 * Turns results from the playback, web-performance and radio libraries into the database model
 * types. For video, mapStreamingEvents copies each VideoEventLog's scalar fields and calls the
 * private helpers mapLocations and mapRadioList to convert the sample lists attached to it.
 * mapPerformanceTiming and mapResourceTimings copy browser timing data field by field into
 * NavigationTiming and ResourceTiming, and mapResolutionTimes does the same for per-resolution
 * play time. All methods are static, keep no state and build new output objects on each call. Each
 * one dereferences its argument directly, so a null argument throws NullPointerException.
 */
package com.ericsson.mbbmeasurement.database.model.converter;

import android.location.Location;

import app.playback.metrics.AppUtils;

import com.ericsson.android.network.common.model.codeperformance.PerformanceResourceTiming;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;
import com.ericsson.mbbmeasurement.database.model.AccumulatedVideoTime;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.NavigationTiming;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.database.model.ResourceTiming;
import com.ericsson.mbbmeasurement.database.model.StreamingEvent;
import com.ericsson.newcommon.model.EnvironmentReading;
import com.ericsson.newcommon.model.ResolutionTimes;
import com.ericsson.newcommon.model.VideoEventLog;

import net.lanberio.radio.RadioInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultMapper {

    /**
     * Copies each of the six accumulated-time buckets, from SD and LD up to 2160p, into a new
     * AccumulatedVideoTime with no change of unit or value.
     */
    public static AccumulatedVideoTime mapResolutionTimes(ResolutionTimes resolutionTimes) {
        AccumulatedVideoTime accumulatedVideoTime = new AccumulatedVideoTime();
        accumulatedVideoTime.setAccumTimeSd(resolutionTimes.getAccumTimeSd());
        accumulatedVideoTime.setAccumTimeLd(resolutionTimes.getAccumTimeLd());
        accumulatedVideoTime.setAccumTime720p(resolutionTimes.getAccumTime720P());
        accumulatedVideoTime.setAccumTime1080p(resolutionTimes.getAccumTime1080P());
        accumulatedVideoTime.setAccumTime1440p(resolutionTimes.getAccumTime1440P());
        accumulatedVideoTime.setAccumTime2160p(resolutionTimes.getAccumTime2160P());

        return accumulatedVideoTime;
    }

    /**
     * Builds one RadioSample per non-null RadioInfo, in input order, and skips null entries, so
     * the result can be shorter than the input; for example, three entries with one null give two
     * samples. An empty input gives an empty list. The Wi-Fi connected flag decides which group of
     * fields is copied.
     */
    private static List<RadioSample> mapRadioList(List<RadioInfo> radioInfoList) {
        List<RadioSample> radioSamples = new ArrayList<>();

        for (RadioInfo radioInfo : radioInfoList) {
            RadioSample radioSample = new RadioSample();

            if (radioInfo != null) {
                radioSample.setWifi(radioInfo.getWifiConnected());
                // Only the fields of the active bearer are kept; the others are cleared
                if (radioInfo.getWifiConnected()) {
                    radioSample.setWifiSsid(radioInfo.getWifiSsid());
                    radioSample.setWifiBssid(radioInfo.getWifiBssid());
                    radioSample.setWifiLinkSpeed(radioInfo.getWifiLinkSpeed());
                    radioSample.setWifiCapabilities(radioInfo.getWifiCapabilities());
                    radioSample.setWifiFrequency(radioInfo.getWifiFrequency());
                    radioSample.setWifiRssi(radioInfo.getWifiRssi());
                    radioSample.setWifiIpAddress(radioInfo.getWifiIpAddress());
                    radioSample.setCellIdClean(null);
                    radioSample.setCellIdLong(null);
                    radioSample.setEnbRncBscId(null);
                    radioSample.setLacTac(null);
                    radioSample.setCqi(null);
                    radioSample.setPscPci(null);
                    radioSample.setSignalLevel(null);
                    radioSample.setSignalQuality(null);
                    radioSample.setSnr(null);
                } else {
                    radioSample.setWifiSsid(null);
                    radioSample.setWifiBssid(null);
                    radioSample.setWifiLinkSpeed(null);
                    radioSample.setWifiCapabilities(null);
                    radioSample.setWifiFrequency(null);
                    radioSample.setWifiRssi(null);
                    radioSample.setWifiIpAddress(null);
                    radioSample.setCellIdClean(radioInfo.getCellIdClean());
                    radioSample.setCellIdLong(radioInfo.getCellIdLong());
                    radioSample.setEnbRncBscId(radioInfo.getEnbRncBscId());
                    radioSample.setLacTac(radioInfo.getLacTac());
                    radioSample.setCqi(radioInfo.getCqi());
                    radioSample.setPscPci(radioInfo.getPscPci());
                    radioSample.setSignalLevel(radioInfo.getSignalLevel());
                    radioSample.setSignalQuality(radioInfo.getSignalQuality());
                    radioSample.setSnr(radioInfo.getSnr());
                    // arfcn, ASU level, band, cell bandwidth and timing advance are set only in
                    // this cellular branch; the Wi-Fi branch leaves them as a new RadioSample
                    // holds them.
                    radioSample.setArfcn(radioInfo.getArfcn());
                    radioSample.setAsuLevel(radioInfo.getAsuLevel());
                    radioSample.setBand(radioInfo.getBand());
                    radioSample.setCellBw(radioInfo.getCellBw());
                    radioSample.setTimingAdvanced(radioInfo.getTimingAdvance());
                }

                // These fields are copied for every non-null entry whatever the bearer. The
                // internal IP is always read from the Wi-Fi address getter, and the time comes
                // from the entry's millisecond timestamp.
                radioSample.setAccount(radioInfo.getAccount());
                radioSample.setInternalIp(radioInfo.getWifiIpAddress());
                radioSample.setExternalIp("");
                radioSample.setRat(radioInfo.getRat());
                radioSample.setTime(radioInfo.getTimeMillis());
                // The add sits inside the null check, which is what drops null entries from the
                // output.
                radioSamples.add(radioSample);
            }
        }

        return radioSamples;
    }

    /**
     * Maps each VideoEventLog to one StreamingEvent, keeping input order. The event enum is stored
     * as its value string, and each log's own location and radio lists go through mapLocations and
     * mapRadioList. A null event, location list or radio list on any log therefore throws
     * NullPointerException and aborts the whole mapping.
     */
    public static List<StreamingEvent> mapStreamingEvents(List<VideoEventLog> eventLogs) {
        List<StreamingEvent> streamingEvents = new ArrayList<>();
        for(VideoEventLog videoEventLog : eventLogs){
            StreamingEvent streamingEvent = new StreamingEvent();
            streamingEvent.setCurrentPlaybackPercentage(videoEventLog.getCurrentPlaybackPercentage());
            streamingEvent.setCurrentPlaybackTime(videoEventLog.getCurrentPlaybackTime());
            streamingEvent.setEvent(videoEventLog.getEvent().getValue());
            streamingEvent.setQuality(videoEventLog.getQuality());
            streamingEvent.setTime(videoEventLog.getTimestamp());
            streamingEvent.setTransportProtocol(videoEventLog.getTransportProtocol());
            streamingEvent.setLocations(mapLocations(videoEventLog.getLocationList()));
            streamingEvent.setRadio(mapRadioList(videoEventLog.getRadios()));
            streamingEvent.setRebufferRatio(videoEventLog.getVideoBitrate());
            streamingEvent.setPlaybackRatio(videoEventLog.getAudioBitrate());
            streamingEvents.add(streamingEvent);
        }
        return streamingEvents;
    }

    /**
     * Copies the browser navigation timing field by field. The source names unloadEventStart,
     * unloadEventEnd and domInteractive land in the model's unloadStart, unloadEnd and
     * domInteraction.
     */
    public static NavigationTiming mapPerformanceTiming(PerformanceTiming performanceTiming) {
        NavigationTiming navigationTiming = new NavigationTiming();
        navigationTiming.setNavigationStart(performanceTiming.getNavigationStart());
        navigationTiming.setUnloadStart(performanceTiming.getUnloadEventStart());
        navigationTiming.setUnloadEnd(performanceTiming.getUnloadEventEnd());
        navigationTiming.setRedirectStart(performanceTiming.getRedirectStart());
        navigationTiming.setRedirectEnd(performanceTiming.getRedirectEnd());
        navigationTiming.setFetchStart(performanceTiming.getFetchStart());
        navigationTiming.setDomainLookupStart(performanceTiming.getDomainLookupStart());
        navigationTiming.setDomainLookupEnd(performanceTiming.getDomainLookupEnd());
        navigationTiming.setConnectStart(performanceTiming.getConnectStart());
        navigationTiming.setConnectEnd(performanceTiming.getConnectEnd());
        navigationTiming.setSecureConnectionStart(performanceTiming.getSecureConnectionStart());
        navigationTiming.setRequestStart(performanceTiming.getRequestStart());
        navigationTiming.setResponseStart(performanceTiming.getResponseStart());
        navigationTiming.setResponseEnd(performanceTiming.getResponseEnd());
        navigationTiming.setDomLoading(performanceTiming.getDomLoading());
        navigationTiming.setDomInteraction(performanceTiming.getDomInteractive());
        navigationTiming.setDomContentLoadedEventStart(performanceTiming.getDomContentLoadedEventStart());
        navigationTiming.setDomContentLoadedEventEnd(performanceTiming.getDomContentLoadedEventEnd());
        navigationTiming.setDomComplete(performanceTiming.getDomComplete());
        navigationTiming.setLoadEventStart(performanceTiming.getLoadEventStart());
        navigationTiming.setLoadEventEnd(performanceTiming.getLoadEventEnd());

        return navigationTiming;
    }

    /**
     * Produces one ResourceTiming per entry, in order. The entry's name serves as the resource URL
     * and, through AppUtils.extractDomain, as the resource domain, and the transfer size becomes
     * the resource size.
     */
    public static List<ResourceTiming> mapResourceTimings(List<PerformanceResourceTiming> resourceTimings) {
        List<ResourceTiming> resourceTimingList = new ArrayList<>();
        for (PerformanceResourceTiming timing : resourceTimings) {
            ResourceTiming resourceTiming  = new ResourceTiming();
            resourceTiming.setInitiatorType(timing.getInitiatorType());
            resourceTiming.setResourceUrl(timing.getName());
            resourceTiming.setResourceDomain(AppUtils.extractDomain(timing.getName()));
            resourceTiming.setResourceSize(timing.getTransferSize());
            resourceTiming.setRedirectStart(timing.getRedirectStart());
            resourceTiming.setStartTime(timing.getStartTime());
            resourceTiming.setRedirectEnd(timing.getRedirectEnd());
            resourceTiming.setFetchStart(timing.getFetchStart());
            resourceTiming.setDomainLookupStart(timing.getDomainLookupStart());
            resourceTiming.setDomainLookupEnd(timing.getDomainLookupEnd());
            resourceTiming.setConnectStart(timing.getConnectStart());
            resourceTiming.setConnectEnd(timing.getConnectEnd());
            resourceTiming.setSecureConnectionStart(timing.getSecureConnectionStart());
            resourceTiming.setRequestStart(timing.getRequestStart());
            resourceTiming.setResponseStart(timing.getResponseStart());
            resourceTiming.setResponseEnd(timing.getResponseEnd());
            // Duration is copied as given, not recomputed from the start and end times.
            resourceTiming.setDuration(timing.getDuration());

            resourceTimingList.add(resourceTiming);
        }

        return resourceTimingList;
    }

    /**
     * Keeps a LocationSample only when both the reading and its Location are non-null. Temperature
     * and pressure are read first, but the sample is dropped when the location is missing. For
     * example, readings [with location, null, without location] give one sample. An empty input
     * gives an empty list.
     */
    private static List<LocationSample> mapLocations(ArrayList<EnvironmentReading> locations) {
        List<LocationSample> locationSamples = new ArrayList<>();
        for(EnvironmentReading environmentReading : locations ){
            if (environmentReading != null) {
                LocationSample locationSample = new LocationSample();
                locationSample.setTemperature(environmentReading.getTemperature());
                locationSample.setPressure(environmentReading.getPressure());

                Location location = environmentReading.getLocation();

                if (location != null) {
                    locationSample.setLatitude(location.getLatitude());
                    locationSample.setLongitude(location.getLongitude());
                    locationSample.setAltitude(location.getAltitude());
                    locationSample.setAccuracy(location.getAccuracy());
                    locationSample.setSpeed(location.getSpeed());
                    locationSample.setBearing(location.getBearing());
                    locationSample.setLocationProvider(location.getProvider());
                    locationSample.setTime(location.getTime());
                    locationSamples.add(locationSample);
                }
            }
        }
        return locationSamples;
    }
}
