/*
 * Persists one finished measurement to the local measurement database on a background thread.
 * doInBackground picks a save routine from the test-type string and casts the stored result to the
 * model that routine expects. Each routine first writes a general record describing the device,
 * SIM and app, then attaches the returned id to a new MeasurementSummary. It then fills a
 * type-specific detail record with the local timezone offset, radio samples and locations, and
 * hands the summary to the DAO. After the background work ends, onPostExecute creates a
 * MeasurementDatabase and restarts its session task, whichever branch ran.
 */
package com.ericsson.mbbmeasurement.database.task;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.MeasurementResult;
import com.ericsson.android.network.common.model.NetworkSession;
import com.ericsson.android.network.common.model.ProbeResult;
import com.ericsson.android.network.common.model.SensorSession;
import com.ericsson.android.network.common.model.SessionInfo;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.android.network.common.model.WBPerformance;
import com.ericsson.android.network.common.model.measurements.YTResultModel;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.model.AppInfo;
import com.ericsson.mbbmeasurement.database.model.DeviceInfo;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementDetails;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.database.model.TracerouteHop;
import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;
import com.ericsson.mbbmeasurement.database.model.converter.ResultMapper;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.util.csv.ModelConverter;
import com.ericsson.mbbmeasurement.util.model.MeasurementState;
import com.ericsson.newcommon.model.MediaMetadata;

import app.activation.PortFormatter;
import app.playback.metrics.AppUtils;
import app.playback.metrics.ScreenUtils;
import net.lanberio.radio.RadioInfo;
import net.telephony.NetworkUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Result saver task.
 *
 * @param <T> The generic type extending {@link BaseMeasurement}.
 */
public class ResultSaveTask<T extends BaseMeasurement> extends AsyncTask<Void, Void, Void> {

    /**
     * Value stored as the measurement mode when the result reports that it ran in the background.
     */
    private static final String BACKGROUND_TAG = "BG";

    /**
     * Value stored as the measurement mode for results that did not run in the background.
     */
    private static final String FOREGROUND_TAG = "FG";

    /**
     * DAO that receives the general record and the finished summary; insertDeviceRecord returns -1
     * instead of inserting when this is null.
     */
    private MeasurementDao recordWriter;

    /**
     * Measurement being saved; doInBackground casts it to the class matching testType, so a
     * mismatched pair throws ClassCastException before anything is written.
     */
    private T result;

    /**
     * Test-type key such as "Network/Traceroute"; it selects the save routine, is copied into
     * every summary's measurement type, and picks the voice or data subscription for SIM lookups.
     */
    private String testType;

    /**
     * Used for the application context in SIM and device lookups and to build the database in
     * onPostExecute.
     */
    private Application application;

    /**
     * Service-provider name written into media summaries whose status code passes the media check.
     */
    private final String mediaName = "YouTube IFrame";

    /**
     * ResultSaveTask class constructor.
     *
     * @param recordWriter The {@link MeasurementDao}.
     * @param result The {@link BaseMeasurement}.
     * @param testType The test type.
     * @param application The {@link Application}
     */
    public ResultSaveTask(MeasurementDao recordWriter, T result, String testType, Application application) {
        // Only stores the arguments; nothing is read or written until the task executes.
        this.recordWriter = recordWriter;
        this.result = result;
        this.testType = testType;
        this.application = application;
    }

    /**
     * Converts only the first radio sample into a database row, so the result holds zero or one
     * element: an empty list or a null first element gives an empty list. For example, three
     * samples produce a single RadioSample built from index 0. The input list itself is expected
     * to be non-null, since size() is called on it first.
     */
    private List<RadioSample> toRadioRecords(List<RadioInfo> radioSamples) {
        List<RadioSample> radioRecords = new ArrayList<>();
        if (radioSamples.size() > 0 && radioSamples.get(0) != null) {
            RadioInfo radioSample = radioSamples.get(0);
            RadioSample radioRecord = new RadioSample();
            // The Wi-Fi flag decides which group of fields is filled: Wi-Fi details when
            // connected, cell details otherwise, with the other group explicitly nulled.
            radioRecord.setWifi(radioSample.getWifiConnected());
            if (radioSample.getWifiConnected()) {
                radioRecord.setWifiSsid(radioSample.getWifiSsid());
                radioRecord.setWifiBssid(radioSample.getWifiBssid());
                radioRecord.setWifiLinkSpeed(radioSample.getWifiLinkSpeed());
                radioRecord.setWifiCapabilities(radioSample.getWifiCapabilities());
                radioRecord.setWifiFrequency(radioSample.getWifiFrequency());
                radioRecord.setWifiRssi(radioSample.getWifiRssi());
                radioRecord.setWifiIpAddress(radioSample.getWifiIpAddress());
                // While on Wi-Fi, the cell identity and signal columns are cleared so that the row
                // does not mix Wi-Fi and cell values.
                radioRecord.setCellIdClean(null);
                radioRecord.setCellIdLong(null);
                radioRecord.setEnbRncBscId(null);
                radioRecord.setLacTac(null);
                radioRecord.setCqi(null);
                radioRecord.setPscPci(null);
                radioRecord.setSignalLevel(null);
                radioRecord.setSignalQuality(null);
                radioRecord.setSnr(null);
            } else {
                radioRecord.setWifiSsid(null);
                radioRecord.setWifiBssid(null);
                radioRecord.setWifiLinkSpeed(null);
                radioRecord.setWifiCapabilities(null);
                radioRecord.setWifiFrequency(null);
                radioRecord.setWifiRssi(null);
                radioRecord.setWifiIpAddress(null);
                // Cellular branch: the Wi-Fi columns above are nulled and the cell identity,
                // signal and channel fields are copied from the sample.
                radioRecord.setCellIdClean(radioSample.getCellIdClean());
                radioRecord.setCellIdLong(radioSample.getCellIdLong());
                radioRecord.setEnbRncBscId(radioSample.getEnbRncBscId());
                radioRecord.setLacTac(radioSample.getLacTac());
                radioRecord.setCqi(radioSample.getCqi());
                radioRecord.setPscPci(radioSample.getPscPci());
                radioRecord.setSignalLevel(radioSample.getSignalLevel());
                radioRecord.setSignalQuality(radioSample.getSignalQuality());
                radioRecord.setSnr(radioSample.getSnr());
                // ARFCN, ASU level, band, cell bandwidth and timing advance are set only in this
                // branch; on Wi-Fi they are left at the RadioSample defaults.
                radioRecord.setArfcn(radioSample.getArfcn());
                radioRecord.setAsuLevel(radioSample.getAsuLevel());
                radioRecord.setBand(radioSample.getBand());
                radioRecord.setCellBw(radioSample.getCellBw());
                radioRecord.setTimingAdvanced(radioSample.getTimingAdvance());
            }
            // The fields from here on are set whether or not Wi-Fi is connected.
            radioRecord.setAccount(radioSample.getAccount());
            // The internal IP is always taken from the Wi-Fi IP getter, even in the cellular
            // branch.
            radioRecord.setInternalIp(radioSample.getWifiIpAddress());
            // The external IP is not known here and is stored as an empty string rather than null.
            radioRecord.setExternalIp("");
            radioRecord.setRat(radioSample.getRat());
            radioRecord.setTime(radioSample.getTimeMillis());
            radioRecords.add(radioRecord);
        }
        return radioRecords;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Dispatches on the exact test-type string; each case casts the stored result to the model
        // its routine reads.
        switch (testType) {
            case "Network/Call":
                saveBaseResult((MeasurementResult) result);
                break;
            case "Network/Ookla Speed Test":
                saveSpeedTestResult((ProbeResult) result);
                break;
            case "Network/Network Test":
                saveTestSession((TestSession) result);
                break;
            case "Network/Traceroute":
                saveTracerouteResult((SensorSession) result);
                break;
            case "Media/YouTube IFrame":
                saveYouTubeResult((YTResultModel) result);
                break;
            case "Web/Web via W3C":
                saveWebPerformance((WBPerformance) result);
                break;
            // An unrecognised type saves nothing, yet onPostExecute still restarts the session
            // task.
            default:
                break;
        }
        // AsyncTask requires a Void return; the task produces no value for onPostExecute.
        return null;
    }

    /**
     * Saves a speed-test probe result: it writes the general record, builds a summary linked to
     * that id, and puts a SpeedTestResult carrying the timings, the server metrics from a
     * MeasurementState snapshot, radio and locations into the summary's network slot before
     * inserting it.
     */
    private void saveSpeedTestResult(ProbeResult probeResult) {
        long generalId = insertDeviceRecord();
        MeasurementSummary summaryRecord = new MeasurementSummary();
        summaryRecord.setGeneralId(generalId);
        summaryRecord.setStatusCode(probeResult.getStatusCode());
        // The test campaign id is stored only for background runs; foreground runs get an empty
        // string rather than null.
        if (probeResult.isBackground()) {
            summaryRecord.setBgMeasId(probeResult.getTestCampaignId());
        } else {
            summaryRecord.setBgMeasId("");
        }
        // A new row starts as not synced and not removed, both stored as 0.
        summaryRecord.setSynced(0);
        summaryRecord.setRemoved(0);
        summaryRecord.setMeasType(testType);
        summaryRecord.setMeasMode(probeResult.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        summaryRecord.setTestCampaignName(probeResult.getTestCampaignName());
        summaryRecord.setTcActionId(probeResult.getActionId());
        SpeedTestResult speedTestRecord = new SpeedTestResult();
        // The timezone is the current offset in minutes, daylight saving included: UTC+2 gives
        // 7,200,000 ms / 60000 = 120, and UTC-5 gives -300.
        speedTestRecord.setTimeZone(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        speedTestRecord.setStartTime(probeResult.getStartTime());
        speedTestRecord.setEndTime(probeResult.getEndTime());
        // Server name, connection mode, ping, jitter, packet loss and average speeds come only
        // from a MeasurementState snapshot; any other snapshot type, or null, leaves them unset.
        if (probeResult.getSnapshot() instanceof MeasurementState) {
            MeasurementState state = (MeasurementState) probeResult.getSnapshot();
            speedTestRecord.setServerName(state.getServerName());
            speedTestRecord.setConnectionsMode(state.getConnectionsMode());
            speedTestRecord.setAvgPing(state.getAvgPing());
            speedTestRecord.setJitter(state.getJitter());
            speedTestRecord.setPacketLoss(state.getPacketLoss());
            speedTestRecord.setDlAvgSpeed(state.getDlAvgSpeed());
            speedTestRecord.setUlAvgSpeed(state.getUlAvgSpeed());
        }
        speedTestRecord.setServerUrl(probeResult.getTestUrl());
        speedTestRecord.setSessionId(probeResult.getDeviceTime());
        speedTestRecord.setSessionTag(probeResult.getTechnology());
        // hasAutomotiveData checks the task's result field, which is the same object as
        // probeResult here, so automotive lists are added only when at least one is non-empty.
        if (hasAutomotiveData()) {
            speedTestRecord.setLocationsAutomotive(ModelConverter.toLocationRecords(probeResult.getAutomotiveLocations()));
            speedTestRecord.setRadioAutomotive(ModelConverter.toDatabaseModels(probeResult.getAutomotiveRadios()));
        }
        // Only the first radio sample is kept (see toRadioRecords), while all location data is
        // converted.
        speedTestRecord.setRadio(toRadioRecords(probeResult.getRadios()));
        speedTestRecord.setLocations(ModelConverter.toLocationRecords(probeResult.getLocationData()));
        summaryRecord.setNetworkSummary(speedTestRecord);
        // The summary is inserted only when a DAO exists; the general record above is likewise
        // skipped in that case, which gives a general id of -1.
        if (recordWriter != null) {
            recordWriter.insertMeasurement(summaryRecord);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground finishes, so the session task is restarted
        // only once the save attempt is over.
        MeasurementDatabase database = new MeasurementDatabase(application);
        database.restartSessionTask();
    }

    /**
     * Saves a media playback result: general record, summary row, and a MediaSummary whose
     * playback metrics are filled only for status codes accepted by
     * StatusCode.shouldAddMediaSummaryWhenStatusCodeIs.
     */
    private void saveYouTubeResult(YTResultModel resultModel) {
        long generalId = insertDeviceRecord();

        MediaSummary mediaSummaryRecord = new MediaSummary();
        MeasurementSummary summaryRecord = new MeasurementSummary();

        summaryRecord.setGeneralId(generalId);

        summaryRecord.setStatusCode(resultModel.getStatusCode());
        if (resultModel.isBackground()) {
            summaryRecord.setBgMeasId(resultModel.getTestCampaignId());
        } else {
            summaryRecord.setBgMeasId("");
        }
        summaryRecord.setSynced(0);
        summaryRecord.setRemoved(0);
        summaryRecord.setMeasType(testType);
        summaryRecord.setMeasMode(resultModel.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        summaryRecord.setTestCampaignName(resultModel.getTestCampaignName());
        summaryRecord.setTcActionId(resultModel.getActionId());

        mediaSummaryRecord.setTimeZone(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        mediaSummaryRecord.setStartTime(resultModel.getStartTime());
        mediaSummaryRecord.setEndTime(resultModel.getEndTime());
        // Access flag, URL, abort flag, session fields, radio and locations are written for every
        // status code; only the block below depends on it.
        mediaSummaryRecord.setContentAccessed(resultModel.getVideoInfoModel().isContentAccessed());
        mediaSummaryRecord.setUrl(resultModel.getVideoInfoModel().getVideoUrl());

        // For status codes this check rejects, provider, codec, buffering, MOS and event fields
        // stay at the MediaSummary defaults.
        if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(resultModel.getStatusCode())) {
            mediaSummaryRecord.setServiceProvider(mediaName);
            mediaSummaryRecord.setTransportProtocol(resultModel.getVideoInfoModel().getTransportProtocol());
            mediaSummaryRecord.setVideoCodec(null);
            mediaSummaryRecord.setAudioCodec(null);
            mediaSummaryRecord.setVideoContainer(null);
            mediaSummaryRecord.setHost(null);
            mediaSummaryRecord.setDuration(resultModel.getVideoDuration());
            String videoResolution = resultModel.getVideoInfoModel().getAspectRatio();
            // A missing aspect ratio is stored as the literal "N/A" instead of null.
            mediaSummaryRecord.setAspectRatio(videoResolution != null ? videoResolution : "N/A");
            mediaSummaryRecord.setVideoBitrate((Float) null);
            // The device screen size is recorded as the UE resolution, next to the video's own
            // aspect ratio.
            mediaSummaryRecord.setUeResolution(ScreenUtils.getScreenSize());

            mediaSummaryRecord.setVideoStartTime(resultModel.getVideoStartTime());
            mediaSummaryRecord.setPrebufferTime(resultModel.getPrebufferTime());
            mediaSummaryRecord.setTotalRebufferTime(resultModel.getTotalRebufferTime());
            mediaSummaryRecord.setNumOfRebuffers(resultModel.getNumOfRebuffers());
            mediaSummaryRecord.setStallTimeRatio(resultModel.getVideoStallTimeRatio());
            mediaSummaryRecord.setFreezeEventRate(resultModel.getVideoFreezeEventRate());
            mediaSummaryRecord.setAverageBandwidth((Float) null);
            mediaSummaryRecord.setResolutionChanges(resultModel.getResolutionChanges());
            // A video MOS of exactly -1.0 is treated as no score and stored as null; any other
            // value, including 0, is kept.
            if (resultModel.getVideoInfoModel().getVMOS() != -1.0f) {
                mediaSummaryRecord.setVideoMos(resultModel.getVideoInfoModel().getVMOS());
            } else {
                mediaSummaryRecord.setVideoMos((Float) null);
            }
            mediaSummaryRecord.setPlayedTime(resultModel.getPlaybackTime());
            mediaSummaryRecord.setAverageVideoResolution(resultModel.getVideoInfoModel().getAverageVideoResolution());
            mediaSummaryRecord.setResolutionTimes(ResultMapper.mapResolutionTimes(resultModel.getVideoInfoModel().getResolutionTimes()));
            // Event logs are mapped only when the result asks for video events to be sent;
            // otherwise an empty list, not null, is stored.
            if (resultModel.isSendVideoEvents()) {
                mediaSummaryRecord.setVideoEventLogs(ResultMapper.mapStreamingEvents(resultModel.getVideoEvents()));
            } else {
                mediaSummaryRecord.setVideoEventLogs(new ArrayList<>());
            }
        }

        // The abort flag is outside the status-code block, so aborted sessions are recorded even
        // when metrics are skipped.
        mediaSummaryRecord.setPlaybackAborted(resultModel.getVideoInfoModel().isPlaybackAborted());
        mediaSummaryRecord.setSessionId(resultModel.getDeviceTime());
        mediaSummaryRecord.setSessionKey(resultModel.getTechnology());
        mediaSummaryRecord.setRadio(toRadioRecords(resultModel.getRadios()));
        mediaSummaryRecord.setLocations(ModelConverter.toLocationRecords(resultModel.getLocationData()));
        summaryRecord.setMediaSummary(mediaSummaryRecord);
        // Automotive data is added here from the media result's own lists, checking each for
        // emptiness, instead of through hasAutomotiveData.
        addAutomotiveData(resultModel, mediaSummaryRecord);

        // The summary is inserted here without checking recordWriter for null.
        recordWriter.insertMeasurement(summaryRecord);
    }

    /**
     * Builds and inserts the general record: device and SIM identity for the subscription matching
     * the test type, plus app version and account name, and returns the DAO's row id, or -1 when
     * there is no DAO.
     */
    private long insertDeviceRecord() {
        Context appContext = application.getApplicationContext();
        SubscriptionManager subscriptionManager = (SubscriptionManager) appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        // A missing READ_PHONE_STATE permission is only logged; the lookups below still run and
        // return whatever the utilities give without it.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("Read phone state","permission denied");
        }

        NetworkUtils.SubscriptionType subscriptionType;
        // Call tests read SIM details from the voice subscription; every other test type uses the
        // data subscription.
        if (testType.equals("Network/Call")) {
            subscriptionType = NetworkUtils.SubscriptionType.VOICE;
        }
        else
        {
            subscriptionType = NetworkUtils.SubscriptionType.DATA;
        }

        String countryName = NetworkUtils.getCountryName(appContext, subscriptionType);
        String carrierName = NetworkUtils.getCarrierName(appContext, subscriptionType);
        String iccid = NetworkUtils.getIccId(appContext, subscriptionType);
        // MCC and MNC are read from separate calls to the same SIM info map and cast to String.
        String mcc = (String) NetworkUtils.getSimInfoMap(appContext,subscriptionType).get("MCC");
        String mnc = (String) NetworkUtils.getSimInfoMap(appContext,subscriptionType).get("MNC");

        // Brand and model come from the Build constants passed through capitalize; IMEI, IMSI, DRM
        // id, screen size and operator come from helper utilities.
        DeviceInfo deviceInfoRecord = new DeviceInfo.DeviceInfoBuilder()
                .withBrand(app.activation.DeviceInfo.capitalize(Build.MANUFACTURER))
                .withImei(app.activation.DeviceInfo.getDeviceId(appContext))
                .withImsi(app.activation.DeviceInfo.getSubscriberId(appContext))
                .withMediaDrmIdHash(NetworkUtils.getDrmDeviceId())
                .withMcc(mcc)
                .withMnc(mnc).withIccId(iccid)
                .withModelNumber(app.activation.DeviceInfo.capitalize(Build.MODEL))
                .withOsVersion(Build.VERSION.RELEASE)
                .withScreenHeight(ScreenUtils.getScreenHeight())
                .withScreenWidth(ScreenUtils.getScreenWidth())
                .withOperator(carrierName).withCountry(countryName).build();
        // The account name is stored as the activation code, next to the app's version name.
        AppInfo appInfoRecord = new AppInfo.AppInfoBuilder()
                .withActivationCode(AccountUtils.getAccountName(appContext))
                .withAppVersion(AppUtils.getVersionName(appContext)).build();
        GeneralInfo generalRecord = new GeneralInfo.GeneralInfoBuilder()
                .withAppInfo(appInfoRecord).withDeviceInfo(deviceInfoRecord).build();

        // The row id returned by insertGeneral becomes the general id on the measurement summary.
        if (recordWriter != null) {
            return recordWriter.insertGeneral(generalRecord);
        }
        return -1;
    }

    /**
     * Copies automotive locations and radios into the media record when at least one of the two
     * lists is non-empty; both are then set, even if one list is empty.
     */
    private void addAutomotiveData(YTResultModel resultModel, MediaSummary mediaSummaryRecord) {
        if (!resultModel.getAutomotiveLocations().isEmpty() || !resultModel.getAutomotiveRadios().isEmpty()) {
            mediaSummaryRecord.setLocationsAutomotive(ModelConverter.toLocationRecords(resultModel.getAutomotiveLocations()));
            mediaSummaryRecord.setRadioAutomotive(ModelConverter.toDatabaseModels(resultModel.getAutomotiveRadios()));
        }
    }

    /**
     * Saves a traceroute session: summary with campaign and mode fields, and a
     * TracerouteMeasurement whose destination comes from the last reading and whose hops come from
     * each reading in order.
     */
    private void saveTracerouteResult(SensorSession sensorSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary summaryRecord = new MeasurementSummary();
        summaryRecord.setGeneralId(generalId);
        summaryRecord.setStatusCode(sensorSession.getStatusCode());
        if (sensorSession.isBackground()) {
            summaryRecord.setBgMeasId(sensorSession.getTestCampaignId());
        } else {
            summaryRecord.setBgMeasId("");
        }
        // Unlike the other routines, no test campaign name is set on this summary.
        summaryRecord.setTcActionId(sensorSession.getActionId());

        summaryRecord.setSynced(0);
        summaryRecord.setRemoved(0);
        summaryRecord.setMeasType(testType);
        summaryRecord.setMeasMode(sensorSession.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);

        TracerouteMeasurement tracerouteRecord = new TracerouteMeasurement();
        tracerouteRecord.setTimezone(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        tracerouteRecord.setStartTime(sensorSession.getStartTime());
        tracerouteRecord.setEndTime(sensorSession.getEndTime());
        // The hop count is the number of readings, so a null list gives 0 and no hops.
        tracerouteRecord.setHopCount(sensorSession.getReadings() != null ? sensorSession.getReadings().size() : 0);
        // The average RTT field takes the session's last reading value, not a mean computed here.
        tracerouteRecord.setAvgRtt(sensorSession.getLastReadingValue());
        // Destination IP, ISP and host come from the last reading's codec, language and title
        // fields; without a last reading each becomes an empty string.
        tracerouteRecord.setDestIp(sensorSession.getLastReading() != null ? sensorSession.getLastReading().getCodec() : "");
        tracerouteRecord.setDestIspName(sensorSession.getLastReading() != null ? sensorSession.getLastReading().getLanguage() : "");
        tracerouteRecord.setDestHostName(sensorSession.getLastReading() != null ? sensorSession.getLastReading().getTitle() : "");
        tracerouteRecord.setMeasurementId(sensorSession.getDeviceTime());
        tracerouteRecord.setNote(sensorSession.getTechnology());

        ArrayList<TracerouteHop> hopList = new ArrayList<>();
        if (sensorSession.getReadings() != null) {
            // Each reading becomes one hop: sample rate gives the hop number, duration the RTT,
            // codec the IP, language the ISP and title the host name.
            for (MediaMetadata hop : sensorSession.getReadings()) {
                TracerouteHop tracerouteHop = new TracerouteHop();
                tracerouteHop.setHopNo(hop.getSampleRate());
                tracerouteHop.setRtt(hop.getDurationMs());
                tracerouteHop.setIp(hop.getCodec());
                tracerouteHop.setIspName(hop.getLanguage());
                tracerouteHop.setHostName(hop.getTitle());
                hopList.add(tracerouteHop);
            }
        }
        tracerouteRecord.setHops(hopList);
        // Automotive data depends on the task's result field, the same object as sensorSession in
        // this path.
        if (hasAutomotiveData()) {
            tracerouteRecord.setLocationsAutomotive(ModelConverter.toLocationRecords(sensorSession.getAutomotiveLocations()));
            tracerouteRecord.setRadioAutomotive(ModelConverter.toDatabaseModels(sensorSession.getAutomotiveRadios()));
        }
        tracerouteRecord.setRadio(toRadioRecords(sensorSession.getRadios()));
        tracerouteRecord.setLocations(ModelConverter.toLocationRecords(sensorSession.getLocationData()));
        summaryRecord.setTracerouteSummary(tracerouteRecord);

        if (recordWriter != null) {
            recordWriter.insertMeasurement(summaryRecord);
        }
    }

    /**
     * Saves a call session: summary plus a MeasurementDetails holding timings, end type, radio and
     * locations, stored in the summary's call slot.
     */
    private <U extends NetworkSession> void saveBaseResult(U networkSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(networkSession.getStatusCode());
        if (networkSession.isBackground()) {
            measurementRecord.setBgMeasId(networkSession.getTestCampaignId());
        } else {
            measurementRecord.setBgMeasId("");
        }
        measurementRecord.setSynced(0);
        measurementRecord.setRemoved(0);
        measurementRecord.setMeasType(this.testType);
        measurementRecord.setMeasMode(networkSession.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        measurementRecord.setTestCampaignName(networkSession.getTestCampaignName());
        measurementRecord.setTcActionId(networkSession.getActionId());

        MeasurementDetails callRecord = new MeasurementDetails();
        callRecord.setTimezone(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        callRecord.setStartTime(networkSession.getStartTime());
        callRecord.setEndTime(networkSession.getEndTime());
        // The call duration is taken from the session's downloaded-bytes getter.
        callRecord.setCallDuration(networkSession.getDownloadedBytes());
        // The end type is the session state's pretty string; a null state would throw here.
        callRecord.setCallEndType(networkSession.getState().toPrettyString());
        callRecord.setMeasurementId(networkSession.getDeviceTime());
        callRecord.setKind(networkSession.getTechnology());
        if (hasAutomotiveData()) {
            callRecord.setLocationsAutomotive(ModelConverter.toLocationRecords(networkSession.getAutomotiveLocations()));
            callRecord.setRadioAutomotive(ModelConverter.toDatabaseModels(networkSession.getAutomotiveRadios()));
        }
        callRecord.setRadio(toRadioRecords(networkSession.getRadios()));
        callRecord.setLocations(ModelConverter.toLocationRecords(networkSession.getLocationData()));
        measurementRecord.setCallSummary(callRecord);

        if (recordWriter != null) {
            recordWriter.insertMeasurement(measurementRecord);
        }
    }

    /**
     * Saves a network test session by looking up its results by type and flattening download,
     * upload, ping and HTTP/HTTPS header results into one SpeedTestResult. A missing result type
     * has all its columns explicitly nulled.
     */
    private <U extends TestSession> void saveTestSession(U testSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(testSession.getStatusCode());
        if (testSession.isBackground()) {
            measurementRecord.setMeasMode(BACKGROUND_TAG);
        } else {
            measurementRecord.setMeasMode(FOREGROUND_TAG);
        }
        // The campaign id is stored for both foreground and background runs, unlike the other
        // routines, which store an empty string in the foreground.
        measurementRecord.setBgMeasId(testSession.getTestCampaignId());
        measurementRecord.setSynced(0);
        measurementRecord.setRemoved(0);
        measurementRecord.setMeasType(testType);
        measurementRecord.setTestCampaignName(testSession.getTestCampaignName());
        measurementRecord.setTcActionId(testSession.getActionId());

        SpeedTestResult throughputRecord = new SpeedTestResult();
        throughputRecord.setTimeZone(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        throughputRecord.setStartTime(testSession.getStartTime());
        throughputRecord.setEndTime(testSession.getEndTime());
        throughputRecord.setSessionId(testSession.getDeviceTime());
        throughputRecord.setSessionTag(testSession.getTechnology());

        if (hasAutomotiveData()) {
            throughputRecord.setLocationsAutomotive(ModelConverter.toLocationRecords(testSession.getAutomotiveLocations()));
            throughputRecord.setRadioAutomotive(ModelConverter.toDatabaseModels(testSession.getAutomotiveRadios()));
        }

        // Result types: 0 ping, 1 download, 2 upload, 3 HTTP header, 4 HTTPS header
        ThroughputResult dlResult = findResultOfType(testSession, 1);
        // When a download result (type 1) exists, it also supplies the server URL, stream count,
        // protocol and server name for the whole record.
        if (dlResult != null) {
            throughputRecord.setDlStartTs(dlResult.getBaseTime());
            throughputRecord.setDlAvgSpeed((float) dlResult.getThroughputMbps());
            throughputRecord.setDlBytes((int) dlResult.getByteCount());
            throughputRecord.setDlEndTs(dlResult.getLastTime());
            throughputRecord.setServerUrl(dlResult.getUrl());
            throughputRecord.setDlTimeList(dlResult.getLatencySamples());
            throughputRecord.setParallelStreams(dlResult.getSegmentCount());
            throughputRecord.setDlUlProtocol(dlResult.getProtocol());
            // The server name is a fixed prefix plus the formatted port of the server URL; UDP
            // uses PortFormatter, and other protocols use the result's own formatPort.
            if (throughputRecord.getDlUlProtocol().equalsIgnoreCase("udp")) {
                throughputRecord.setServerName("Eri_" + PortFormatter.formatPort(throughputRecord.getServerUrl()));
            } else {
                throughputRecord.setServerName("Eri_" + dlResult.formatPort(throughputRecord.getServerUrl()));
            }

            // A null sample list stays null rather than being replaced by an empty list.
            if (dlResult.getThroughputSamples() != null) {
                throughputRecord.setDlSpeedList(dlResult.getThroughputSamples());
            } else {
                throughputRecord.setDlSpeedList(null);
            }
        } else {
            // Without a download result every download column is null, and so are the shared URL,
            // stream count, protocol and server name.
            throughputRecord.setDlStartTs((Long) null);
            throughputRecord.setDlAvgSpeed((Float) null);
            throughputRecord.setDlBytes((Integer) null);
            throughputRecord.setDlEndTs((Long) null);
            throughputRecord.setServerUrl((String) null);
            throughputRecord.setDlTimeList(null);
            throughputRecord.setParallelStreams((Integer) null);
            throughputRecord.setDlSpeedList(null);
            throughputRecord.setDlUlProtocol((String) null);
            throughputRecord.setServerName((String) null);
        }

        // The upload result is type 2; it fills its own URL column and does not touch protocol or
        // server name.
        ThroughputResult ulResult = findResultOfType(testSession, 2);
        if (ulResult != null) {
            throughputRecord.setUlStartTs(ulResult.getBaseTime());
            throughputRecord.setUlAvgSpeed((float) ulResult.getThroughputMbps());
            throughputRecord.setUlBytes((int) ulResult.getByteCount());
            throughputRecord.setUlEndTs(ulResult.getLastTime());
            throughputRecord.setUlUrl(ulResult.getUrl());
            throughputRecord.setUlTimeList(ulResult.getLatencySamples());
            // When both download and upload exist, the upload stream count replaces the download's
            // value set above.
            throughputRecord.setParallelStreams(ulResult.getSegmentCount());

            if (ulResult.getThroughputSamples() != null) {
                throughputRecord.setUlSpeedList(ulResult.getThroughputSamples());
            } else {
                throughputRecord.setUlSpeedList(null);
            }
        } else {
            throughputRecord.setUlStartTs((Long) null);
            throughputRecord.setUlAvgSpeed((Float) null);
            throughputRecord.setUlBytes((Integer) null);
            throughputRecord.setUlEndTs((Long) null);
            throughputRecord.setUlUrl((String) null);
            throughputRecord.setUlTimeList(null);
            throughputRecord.setUlSpeedList(null);
        }

        // The ping result is type 0; it supplies the average latency, the raw latency list and the
        // ping server URL.
        ThroughputResult pingResult = findResultOfType(testSession, 0);
        if (pingResult != null) {
            throughputRecord.setAvgPing(pingResult.getAverageLatency());
            throughputRecord.setPingList(pingResult.getLatencies());
            throughputRecord.setPingServerUrl(pingResult.getUrl());

            // Jitter is the spread between the largest and smallest latency: samples 20, 35 and 28
            // give 35 - 20 = 15. A null or empty list gives null jitter.
            if (pingResult.getLatencies() != null && !pingResult.getLatencies().isEmpty()) {
                Long min = Collections.min(pingResult.getLatencies());
                Long max = Collections.max(pingResult.getLatencies());
                throughputRecord.setJitter(max - min);
            } else {
                throughputRecord.setJitter((Long) null);
            }
        } else {
            throughputRecord.setAvgPing((Long) null);
            throughputRecord.setPingList(null);
            throughputRecord.setPingServerUrl((String) null);
            throughputRecord.setJitter((Long) null);
        }

        ThroughputResult webHttpHeaderResult = findResultOfType(testSession, 3);
        if (webHttpHeaderResult != null) {
            // The US symbols force a '.' decimal separator so that Double.valueOf can parse the
            // formatted text under any device locale.
            DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
            throughputRecord.setWebHttpDlUrl(webHttpHeaderResult.getUrl());
            throughputRecord.setWebHttpStartTs(webHttpHeaderResult.getBaseTime());
            throughputRecord.setWebHttpEndTs(webHttpHeaderResult.getLastTime());
            throughputRecord.setWebHttpDlSize(webHttpHeaderResult.getTotalDuration());
            // Elapsed time is divided by 1E9 and rounded to at most three decimals: 1,234,567,890
            // gives 1.23456789 and is stored as 1.235.
            throughputRecord.setWebHttpDlTime(Double.valueOf(df.format(webHttpHeaderResult.getElapsedTime() / 1E09)));
        } else {
            throughputRecord.setWebHttpDlUrl((String) null);
            throughputRecord.setWebHttpStartTs((Long) null);
            throughputRecord.setWebHttpEndTs((Long) null);
            throughputRecord.setWebHttpDlSize((Long) null);
            throughputRecord.setWebHttpDlTime((Double) null);
        }

        ThroughputResult webHttpsHeaderResult = findResultOfType(testSession, 4);
        if (webHttpsHeaderResult != null) {
            DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
            throughputRecord.setWebHttpsDlUrl(webHttpsHeaderResult.getUrl());
            throughputRecord.setWebHttpsStartTs(webHttpsHeaderResult.getBaseTime());
            throughputRecord.setWebHttpsEndTs(webHttpsHeaderResult.getLastTime());
            throughputRecord.setWebHttpsDlSize(webHttpsHeaderResult.getTotalDuration());
            throughputRecord.setWebHttpsDlTime(Double.valueOf(df.format(webHttpsHeaderResult.getElapsedTime() / 1E09)));
        } else {
            throughputRecord.setWebHttpsDlUrl((String) null);
            throughputRecord.setWebHttpsStartTs((Long) null);
            throughputRecord.setWebHttpsEndTs((Long) null);
            throughputRecord.setWebHttpsDlSize((Long) null);
            throughputRecord.setWebHttpsDlTime((Double) null);
        }

        // Radio and location lists are added after all results, with only the first radio sample
        // kept.
        throughputRecord.setRadio(toRadioRecords(testSession.getRadios()));
        throughputRecord.setLocations(ModelConverter.toLocationRecords(testSession.getLocationData()));

        // The connection mode is derived from the final stream count: 1 gives SINGLE and more than
        // 1 gives MULTI, while null, 0 or negative leave it unset.
        Integer streams = throughputRecord.getParallelStreams();
        if (streams != null) {
            if (streams == 1) {
                throughputRecord.setConnectionsMode("SINGLE");
            } else if (streams > 1) {
                throughputRecord.setConnectionsMode("MULTI");
            }
        }
        measurementRecord.setNetworkSummary(throughputRecord);

        // The summary goes into the network slot and is inserted without a null check on
        // recordWriter.
        recordWriter.insertMeasurement(measurementRecord);
    }

    /**
     * Saves a web browsing result as a one-element list of WebBrowsingMeasurement, with timing and
     * resource details added only for accepted status codes.
     */
    private void saveWebPerformance(WBPerformance webPerformance) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(webPerformance.getStatusCode());
        if (webPerformance.isBackground()) {
            measurementRecord.setBgMeasId(webPerformance.getTestCampaignId());
        } else {
            measurementRecord.setBgMeasId("");
        }
        measurementRecord.setSynced(0);
        measurementRecord.setRemoved(0);
        measurementRecord.setMeasType(testType);
        measurementRecord.setMeasMode(webPerformance.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        measurementRecord.setTestCampaignName(webPerformance.getTestCampaignName());
        measurementRecord.setTcActionId(webPerformance.getActionId());

        // The web summary is a list, but this routine always puts exactly one record in it.
        List<WebBrowsingMeasurement> www = new ArrayList<>();

        WebBrowsingMeasurement wwwRecord = new WebBrowsingMeasurement();
        wwwRecord.setTz(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        wwwRecord.setStartTime(webPerformance.getStartTime());
        wwwRecord.setEndTime(webPerformance.getEndTime());
        // The web mode is a fixed string for every record written by this routine.
        wwwRecord.setWebMode("w3c");
        wwwRecord.setWebAccTypeSeq(webPerformance.getProtocol());
        wwwRecord.setWebPageNameSeq(webPerformance.getSiteName());
        wwwRecord.setWebPageUrlSeq(webPerformance.getURL());
        wwwRecord.setIpServer(webPerformance.getIpAddress());
        addPerformanceLocations(webPerformance, wwwRecord);
        // The same status-code check used for media decides whether page timing, resource timings
        // and downloaded bytes are recorded.
        if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(webPerformance.getStatusCode())) {
            wwwRecord.setPerformanceTiming(ResultMapper.mapPerformanceTiming(webPerformance.getPerformanceTiming()));
            wwwRecord.setPerformanceResourceTimings(ResultMapper.mapResourceTimings(webPerformance.getPerformanceResourceTimings()));
            wwwRecord.setDownloadedBytes(webPerformance.getDownloadedBytes());
        }

        www.add(wwwRecord);
        measurementRecord.setWebSummary(www);

        recordWriter.insertMeasurement(measurementRecord);
    }

    /**
     * Adds automotive lists when either is non-empty, then keeps only the first converted location
     * and first converted radio as single-element lists. For example, five location samples become
     * one.
     */
    private void addPerformanceLocations(WBPerformance webPerformance, WebBrowsingMeasurement www) {
        if (!webPerformance.getAutomotiveLocations().isEmpty() || !webPerformance.getAutomotiveRadios().isEmpty()) {
            www.setLocationsAutomotive(ModelConverter.toLocationRecords(webPerformance.getAutomotiveLocations()));
            www.setRadioAutomotive(ModelConverter.toDatabaseModels(webPerformance.getAutomotiveRadios()));
        }
        // An empty location list leaves the field unset instead of storing an empty list.
        if (!webPerformance.getLocationData().isEmpty()) {
            www.setLocations(Collections.singletonList(ModelConverter.toLocationRecords(webPerformance.getLocationData()).get(0)));
        }
        // Radios here go through ModelConverter.toDatabaseModels, not toRadioRecords, and only the
        // first converted element is kept.
        if (!webPerformance.getRadios().isEmpty()) {
            www.setRadio(Collections.singletonList(ModelConverter.toDatabaseModels(webPerformance.getRadios()).get(0)));
        }
    }

    /**
     * True when the task's result exists and has at least one automotive location or radio; it
     * reads the field, not the routine's parameter.
     */
    private boolean hasAutomotiveData() {
        return result != null && (!result.getAutomotiveLocations().isEmpty() || !result.getAutomotiveRadios().isEmpty());
    }

    /**
     * Returns the first result whose type code matches, or null when none does; duplicate types
     * are resolved by list order. For example, results typed [1, 0, 1] and a request for 1 return
     * the one at index 0.
     */
    private <V extends SessionInfo> ThroughputResult findResultOfType(V testSession,
                                                                     int type) {
        // getResults() is iterated directly, so a null result list would throw.
        for (ThroughputResult throughput : testSession.getResults()) {
            if (throughput.getType() == type) {
                return throughput;
            }
        }
        return null;
    }
}
