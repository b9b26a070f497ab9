package com.ericsson.mbbmeasurement.database.task;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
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
import com.ericsson.mbbmeasurement.database.model.LocationSample;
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
import com.ericsson.newcommon.model.EnvironmentReading;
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

    private static final String BACKGROUND_TAG = "BG";

    private static final String FOREGROUND_TAG = "FG";

    private MeasurementDao recordWriter;

    private T result;

    private String testType;

    private Application application;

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
        this.recordWriter = recordWriter;
        this.result = result;
        this.testType = testType;
        this.application = application;
    }

    private List<RadioSample> toRadioRecords(List<RadioInfo> radioSamples) {
        List<RadioSample> radioRecords = new ArrayList<>();
        if (radioSamples.size() > 0 && radioSamples.get(0) != null) {
            RadioInfo radioSample = radioSamples.get(0);
            RadioSample radioRecord = new RadioSample();
            radioRecord.setWifiConnected(radioSample.getWifiConnected());
            if (radioSample.getWifiConnected()) {
                radioRecord.setWifiSsid(radioSample.getWifiSsid());
                radioRecord.setWifiBssid(radioSample.getWifiBssid());
                radioRecord.setWifiLinkSpeed(radioSample.getWifiLinkSpeed());
                radioRecord.setWifiCapabilities(radioSample.getWifiCapabilities());
                radioRecord.setWifiFrequency(radioSample.getWifiFrequency());
                radioRecord.setWifiRssi(radioSample.getWifiRssi());
                radioRecord.setWifiIpAddress(radioSample.getWifiIpAddress());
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
                radioRecord.setCellIdClean(radioSample.getCellIdClean());
                radioRecord.setCellIdLong(radioSample.getCellIdLong());
                radioRecord.setEnbRncBscId(radioSample.getEnbRncBscId());
                radioRecord.setLacTac(radioSample.getLacTac());
                radioRecord.setCqi(radioSample.getCqi());
                radioRecord.setPscPci(radioSample.getPscPci());
                radioRecord.setSignalLevel(radioSample.getSignalLevel());
                radioRecord.setSignalQuality(radioSample.getSignalQuality());
                radioRecord.setSnr(radioSample.getSnr());
                radioRecord.setArfcn(radioSample.getArfcn());
                radioRecord.setAsuLevel(radioSample.getAsuLevel());
                radioRecord.setBand(radioSample.getBand());
                radioRecord.setCellBw(radioSample.getCellBw());
                radioRecord.setTimingAdvanced(radioSample.getTimingAdvance());
            }
            radioRecord.setAccount(radioSample.getAccount());
            radioRecord.setInternalIp(radioSample.getWifiIpAddress());
            radioRecord.setExternalIp("");
            radioRecord.setRat(radioSample.getRat());
            radioRecord.setTime(radioSample.getTimeMillis());
            radioRecords.add(radioRecord);
        }
        return radioRecords;
    }

    @Override
    protected Void doInBackground(Void... params) {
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
            default:
                break;
        }
        return null;
    }

    private void saveSpeedTestResult(ProbeResult probeResult) {
        long generalId = insertDeviceRecord();
        MeasurementSummary summaryRecord = new MeasurementSummary();
        summaryRecord.setGeneralId(generalId);
        summaryRecord.setStatusCode(probeResult.getStatusCode());
        if (probeResult.isBackground()) {
            summaryRecord.setTestCampaignId(probeResult.getTestCampaignId());
        } else {
            summaryRecord.setTestCampaignId("");
        }
        summaryRecord.setUploadStatus(0);
        summaryRecord.setUploadAttempts(0);
        summaryRecord.setTestType(testType);
        summaryRecord.setExecutionMode(probeResult.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        summaryRecord.setTestCampaignName(probeResult.getTestCampaignName());
        summaryRecord.setActionId(probeResult.getActionId());
        SpeedTestResult speedTestRecord = new SpeedTestResult();
        speedTestRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        speedTestRecord.setStartTime(probeResult.getStartTime());
        speedTestRecord.setEndTime(probeResult.getEndTime());
        if (probeResult.getSnapshot() != null) {
            speedTestRecord.setConnectionsMode(probeResult.getSnapshot().getConnectionsMode());
            speedTestRecord.setTimezoneOffset(probeResult.getSnapshot().getTimeZone());
            speedTestRecord.setAveragePing(probeResult.getSnapshot().getAvgPing());
            speedTestRecord.setJitter(probeResult.getSnapshot().getJitter());
            speedTestRecord.setPacketLoss(probeResult.getSnapshot().getPacketLoss());
            speedTestRecord.setDlByteCount(probeResult.getSnapshot().getDlBytes());
            speedTestRecord.setDlStartTime(probeResult.getSnapshot().getDlStartTs());
            speedTestRecord.setEndTime(probeResult.getSnapshot().getEndTime());
            speedTestRecord.setDlThroughput(probeResult.getSnapshot().getDlAvgSpeed());
        }
        speedTestRecord.setTestUrl(probeResult.getTestUrl());
        speedTestRecord.setDeviceTime(probeResult.getDeviceTime());
        speedTestRecord.setTechnology(probeResult.getTechnology());
        if (hasAutomotiveData()) {
            speedTestRecord.setAutomotiveLocations(ModelConverter.toLocationRecords(probeResult.getAutomotiveLocations()));
            speedTestRecord.setAutomotiveRadios(ModelConverter.toDatabaseModels(probeResult.getAutomotiveRadios()));
        }
        speedTestRecord.setRadios(toRadioRecords(probeResult.getRadios()));
        speedTestRecord.setLocations(toLocationRecords(probeResult.getLocationData()));
        summaryRecord.setSpeedTestResult(speedTestRecord);
        if (recordWriter != null) {
            recordWriter.insertMeasurement(summaryRecord);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        MeasurementDatabase database = new MeasurementDatabase(application);
        database.restartSessionTask();
    }

    private void saveYouTubeResult(YTResultModel resultModel) {
        long generalId = insertDeviceRecord();

        MediaSummary mediaSummaryRecord = new MediaSummary();
        MeasurementSummary summaryRecord = new MeasurementSummary();

        summaryRecord.setGeneralId(generalId);

        summaryRecord.setStatusCode(resultModel.getStatusCode());
        if (resultModel.isBackground()) {
            summaryRecord.setTestCampaignId(resultModel.getTestCampaignId());
        } else {
            summaryRecord.setTestCampaignId("");
        }
        summaryRecord.setUploadStatus(0);
        summaryRecord.setUploadAttempts(0);
        summaryRecord.setTestType(testType);
        summaryRecord.setExecutionMode(resultModel.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        summaryRecord.setTestCampaignName(resultModel.getTestCampaignName());
        summaryRecord.setActionId(resultModel.getActionId());

        mediaSummaryRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        mediaSummaryRecord.setStartTime(resultModel.getStartTime());
        mediaSummaryRecord.setEndTime(resultModel.getEndTime());
        mediaSummaryRecord.setContentAccessed(resultModel.getVideoInfoModel().isContentAccessed());
        mediaSummaryRecord.setVideoUrl(resultModel.getVideoInfoModel().getVideoUrl());

        if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(resultModel.getStatusCode())) {
            mediaSummaryRecord.setPlayerName(mediaName);
            mediaSummaryRecord.setLiveContent(false);
            mediaSummaryRecord.setTransportProtocol(resultModel.getVideoInfoModel().getTransportProtocol());
            mediaSummaryRecord.setVideoCodec(null);
            mediaSummaryRecord.setAudioCodec(null);
            mediaSummaryRecord.setContainer(null);
            mediaSummaryRecord.setVideoQuality(null);
            mediaSummaryRecord.setAudioQuality(null);
            mediaSummaryRecord.setCdn(null);
            mediaSummaryRecord.setServerAddress(null);
            mediaSummaryRecord.setVideoDuration(resultModel.getVideoDuration());
            String videoResolution = resultModel.getVideoInfoModel().getAspectRatio();
            mediaSummaryRecord.setAspectRatio(videoResolution != null ? videoResolution : "N/A");
            mediaSummaryRecord.setVideoBitrate((Integer) null);
            mediaSummaryRecord.setScreenSize(ScreenUtils.getScreenSize());
            mediaSummaryRecord.setDisplayMode(null);
            mediaSummaryRecord.setFrameRate(null);

            mediaSummaryRecord.setVideoStartTime(resultModel.getVideoStartTime());
            mediaSummaryRecord.setPrebufferTime(resultModel.getPrebufferTime());
            mediaSummaryRecord.setTotalRebufferTime(resultModel.getTotalRebufferTime());
            mediaSummaryRecord.setNumberOfRebuffers(resultModel.getNumOfRebuffers());
            mediaSummaryRecord.setStallTimeRatio(resultModel.getVideoStallTimeRatio());
            mediaSummaryRecord.setFreezeEventRate(resultModel.getVideoFreezeEventRate());
            mediaSummaryRecord.setAverageBitrate((Float) null);
            mediaSummaryRecord.setResolutionChanges(resultModel.getResolutionChanges());
            if (resultModel.getVideoInfoModel().getVMOS() != -1.0f) {
                mediaSummaryRecord.setVmos(resultModel.getVideoInfoModel().getVMOS());
            } else {
                mediaSummaryRecord.setVmos((Float) null);
            }
            mediaSummaryRecord.setPlaybackTime(resultModel.getPlaybackTime());
            mediaSummaryRecord.setPeakBitrate(null);
            mediaSummaryRecord.setAverageFrameRate(null);
            mediaSummaryRecord.setDroppedFrameRatio(null);
            mediaSummaryRecord.setAverageVideoResolution(resultModel.getVideoInfoModel().getAverageVideoResolution());
            mediaSummaryRecord.setAverageThroughput((Float) null);
            mediaSummaryRecord.setResolutionTimes(ResultMapper.mapResolutionTimes(resultModel.getVideoInfoModel().getResolutionTimes()));
            if (resultModel.isSendVideoEvents()) {
                mediaSummaryRecord.setVideoEvents(ResultMapper.mapStreamingEvents(resultModel.getVideoEvents()));
            } else {
                mediaSummaryRecord.setVideoEvents(new ArrayList<>());
            }
        }

        mediaSummaryRecord.setPlaybackAborted(resultModel.getVideoInfoModel().isPlaybackAborted());
        mediaSummaryRecord.setDeviceTime(resultModel.getDeviceTime());
        mediaSummaryRecord.setTechnology(resultModel.getTechnology());
        mediaSummaryRecord.setRadios(toRadioRecords(resultModel.getRadios()));
        mediaSummaryRecord.setLocations(ModelConverter.toLocationRecords(resultModel.getLocationData()));
        summaryRecord.setMediaSummary(mediaSummaryRecord);
        addAutomotiveData(resultModel, mediaSummaryRecord);

        recordWriter.insertMeasurement(summaryRecord);
    }

    private long insertDeviceRecord() {
        Context appContext = application.getApplicationContext();
        SubscriptionManager subscriptionManager = (SubscriptionManager) appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("Read phone state","permission denied");
        }

        NetworkUtils.SubscriptionType subscriptionType;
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
        String mcc = (String) NetworkUtils.getSimInfoMap(appContext,subscriptionType).get("MCC");
        String mnc = (String) NetworkUtils.getSimInfoMap(appContext,subscriptionType).get("MNC");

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
        AppInfo appInfoRecord = new AppInfo.AppInfoBuilder()
                .withActivationCode(AccountUtils.getAccountName(appContext))
                .withAppVersion(AppUtils.getVersionName(appContext)).build();
        GeneralInfo generalRecord = new GeneralInfo.GeneralInfoBuilder()
                .withAppInfo(appInfoRecord).withDeviceInfo(deviceInfoRecord).build();

        if (recordWriter != null) {
            return recordWriter.insertGeneral(generalRecord);
        }
        return -1;
    }

    private void addAutomotiveData(YTResultModel resultModel, MediaSummary mediaSummaryRecord) {
        if (!resultModel.getAutomotiveLocations().isEmpty() || !resultModel.getAutomotiveRadios().isEmpty()) {
            mediaSummaryRecord.setAutomotiveLocations(ModelConverter.toLocationRecords(resultModel.getAutomotiveLocations()));
            mediaSummaryRecord.setAutomotiveRadios(ModelConverter.toDatabaseModels(resultModel.getAutomotiveRadios()));
        }
    }

    private void saveTracerouteResult(SensorSession sensorSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary summaryRecord = new MeasurementSummary();
        summaryRecord.setGeneralId(generalId);
        summaryRecord.setStatusCode(sensorSession.getStatusCode());
        if (sensorSession.isBackground()) {
            summaryRecord.setTestCampaignId(sensorSession.getTestCampaignId());
        } else {
            summaryRecord.setTestCampaignId("");
        }
        summaryRecord.setActionId(sensorSession.getActionId());

        summaryRecord.setUploadStatus(0);
        summaryRecord.setUploadAttempts(0);
        summaryRecord.setTestType(testType);
        summaryRecord.setExecutionMode(sensorSession.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);

        TracerouteMeasurement tracerouteRecord = new TracerouteMeasurement();
        tracerouteRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        tracerouteRecord.setStartTime(sensorSession.getStartTime());
        tracerouteRecord.setEndTime(sensorSession.getEndTime());
        tracerouteRecord.setNumberOfHops(sensorSession.getHops() != null ? sensorSession.getHops().size() : 0);
        tracerouteRecord.setTargetAddress(sensorSession.getTargetAddress());
        tracerouteRecord.setIp(sensorSession.getDestination() != null ? sensorSession.getDestination().getIp() : "");
        tracerouteRecord.setIspName(sensorSession.getDestination() != null ? sensorSession.getDestination().getIspName() : "");
        tracerouteRecord.setHostName(sensorSession.getDestination() != null ? sensorSession.getDestination().getHostName() : "");
        tracerouteRecord.setDeviceTime(sensorSession.getDeviceTime());
        tracerouteRecord.setTechnology(sensorSession.getTechnology());

        ArrayList<TracerouteHop> hopList = new ArrayList<>();
        if (sensorSession.getHops() != null) {
            for (MediaMetadata hop : sensorSession.getHops()) {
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
        if (hasAutomotiveData()) {
            tracerouteRecord.setAutomotiveLocations(ModelConverter.toLocationRecords(sensorSession.getAutomotiveLocations()));
            tracerouteRecord.setAutomotiveRadios(ModelConverter.toDatabaseModels(sensorSession.getAutomotiveRadios()));
        }
        tracerouteRecord.setRadios(toRadioRecords(sensorSession.getRadios()));
        tracerouteRecord.setLocations(ModelConverter.toLocationRecords(sensorSession.getLocationData()));
        summaryRecord.setTracerouteMeasurement(tracerouteRecord);

        if (recordWriter != null) {
            recordWriter.insertMeasurement(summaryRecord);
        }
    }

    private <U extends NetworkSession> void saveBaseResult(U networkSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(networkSession.getStatusCode());
        if (networkSession.isBackground()) {
            measurementRecord.setTestCampaignId(networkSession.getTestCampaignId());
        } else {
            measurementRecord.setTestCampaignId("");
        }
        measurementRecord.setUploadStatus(0);
        measurementRecord.setUploadAttempts(0);
        measurementRecord.setTestType(this.testType);
        measurementRecord.setExecutionMode(networkSession.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        measurementRecord.setTestCampaignName(networkSession.getTestCampaignName());
        measurementRecord.setActionId(networkSession.getActionId());

        MeasurementDetails callRecord = new MeasurementDetails();
        callRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        callRecord.setStartTime(networkSession.getStartTime());
        callRecord.setEndTime(networkSession.getEndTime());
        callRecord.setDownloadedBytes(networkSession.getDownloadedBytes());
        callRecord.setCallState(networkSession.getState().toPrettyString());
        callRecord.setDeviceTime(networkSession.getDeviceTime());
        callRecord.setTechnology(networkSession.getTechnology());
        if (hasAutomotiveData()) {
            callRecord.setAutomotiveLocations(ModelConverter.toLocationRecords(networkSession.getAutomotiveLocations()));
            callRecord.setAutomotiveRadios(ModelConverter.toDatabaseModels(networkSession.getAutomotiveRadios()));
        }
        callRecord.setRadios(toRadioRecords(networkSession.getRadios()));
        callRecord.setLocations(ModelConverter.toLocationRecords(networkSession.getLocationData()));
        measurementRecord.setMeasurementDetails(callRecord);

        if (recordWriter != null) {
            recordWriter.insertMeasurement(measurementRecord);
        }
    }

    private <U extends TestSession> void saveTestSession(U testSession) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(testSession.getStatusCode());
        if (testSession.isBackground()) {
            measurementRecord.setExecutionMode(BACKGROUND_TAG);
        } else {
            measurementRecord.setExecutionMode(FOREGROUND_TAG);
        }
        measurementRecord.setTestCampaignId(testSession.getTestCampaignId());
        measurementRecord.setUploadStatus(0);
        measurementRecord.setUploadAttempts(0);
        measurementRecord.setTestType(testType);
        measurementRecord.setTestCampaignName(testSession.getTestCampaignName());
        measurementRecord.setActionId(testSession.getActionId());

        SpeedTestResult throughputRecord = new SpeedTestResult();
        throughputRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        throughputRecord.setStartTime(testSession.getStartTime());
        throughputRecord.setEndTime(testSession.getEndTime());
        throughputRecord.setDeviceTime(testSession.getDeviceTime());
        throughputRecord.setTechnology(testSession.getTechnology());

        if (hasAutomotiveData()) {
            throughputRecord.setAutomotiveLocations(ModelConverter.toLocationRecords(testSession.getAutomotiveLocations()));
            throughputRecord.setAutomotiveRadios(ModelConverter.toDatabaseModels(testSession.getAutomotiveRadios()));
        }

        // Result types: 0 ping, 1 download, 2 upload, 3 HTTP header, 4 HTTPS header
        ThroughputResult dlResult = findResultOfType(testSession, 1);
        if (dlResult != null) {
            throughputRecord.setDlStartTime(dlResult.getBaseTime());
            throughputRecord.setDlThroughput((float) dlResult.getThroughputMbps());
            throughputRecord.setDlByteCount((int) dlResult.getByteCount());
            throughputRecord.setDlEndTime(dlResult.getLastTime());
            throughputRecord.setServerUrl(dlResult.getUrl());
            throughputRecord.setDlLatencySamples(dlResult.getLatencySamples());
            throughputRecord.setSegmentCount(dlResult.getSegmentCount());
            throughputRecord.setDlUlProtocol(dlResult.getProtocol());
            throughputRecord.setHostName(dlResult.getHostName());
            if (throughputRecord.getDlUlProtocol().equalsIgnoreCase("udp")) {
                throughputRecord.setServerName("Eri_" + PortFormatter.formatPort(throughputRecord.getServerUrl()));
            } else {
                throughputRecord.setServerName("Eri_" + dlResult.formatString(throughputRecord.getServerUrl()));
            }

            if (dlResult.getThroughputSamples() != null) {
                throughputRecord.setDlThroughputSamples(dlResult.getThroughputSamples());
            } else {
                throughputRecord.setDlThroughputSamples(null);
            }
        } else {
            throughputRecord.setDlStartTime((Long) null);
            throughputRecord.setDlThroughput((Float) null);
            throughputRecord.setDlByteCount((Integer) null);
            throughputRecord.setDlEndTime((Long) null);
            throughputRecord.setServerUrl((String) null);
            throughputRecord.setDlLatencySamples(null);
            throughputRecord.setSegmentCount((Integer) null);
            throughputRecord.setDlThroughputSamples(null);
            throughputRecord.setDlUlProtocol((String) null);
            throughputRecord.setHostName((String) null);
            throughputRecord.setServerName((String) null);
        }

        ThroughputResult ulResult = findResultOfType(testSession, 2);
        if (ulResult != null) {
            throughputRecord.setUlStartTime(ulResult.getBaseTime());
            throughputRecord.setUlThroughput((float) ulResult.getThroughputMbps());
            throughputRecord.setUlByteCount((int) ulResult.getByteCount());
            throughputRecord.setUlEndTime(ulResult.getLastTime());
            throughputRecord.setUlServerUrl(ulResult.getUrl());
            throughputRecord.setUlLatencySamples(ulResult.getLatencySamples());
            throughputRecord.setSegmentCount(ulResult.getSegmentCount());

            if (ulResult.getThroughputSamples() != null) {
                throughputRecord.setUlThroughputSamples(ulResult.getThroughputSamples());
            } else {
                throughputRecord.setUlThroughputSamples(null);
            }
        } else {
            throughputRecord.setUlStartTime((Long) null);
            throughputRecord.setUlThroughput((Float) null);
            throughputRecord.setUlByteCount((Integer) null);
            throughputRecord.setUlEndTime((Long) null);
            throughputRecord.setUlServerUrl((String) null);
            throughputRecord.setUlLatencySamples(null);
            throughputRecord.setSegmentCount((Integer) null);
            throughputRecord.setUlThroughputSamples(null);
        }

        ThroughputResult pingResult = findResultOfType(testSession, 0);
        if (pingResult != null) {
            throughputRecord.setAveragePing(pingResult.getAverageLatency());
            throughputRecord.setPingLatencies(pingResult.getLatencies());
            throughputRecord.setPingUrl(pingResult.getUrl());

            if (pingResult.getLatencies() != null && !pingResult.getLatencies().isEmpty()) {
                Long min = Collections.min(pingResult.getLatencies());
                Long max = Collections.max(pingResult.getLatencies());
                throughputRecord.setJitter(max - min);
            } else {
                throughputRecord.setJitter((Long) null);
            }
        } else {
            throughputRecord.setAveragePing((Long) null);
            throughputRecord.setPingLatencies(null);
            throughputRecord.setPingUrl((String) null);
            throughputRecord.setJitter((Long) null);
        }

        ThroughputResult webHttpHeaderResult = findResultOfType(testSession, 3);
        if (webHttpHeaderResult != null) {
            DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
            throughputRecord.setHttpUrl(webHttpHeaderResult.getUrl());
            throughputRecord.setHttpStartTime(webHttpHeaderResult.getBaseTime());
            throughputRecord.setHttpEndTime(webHttpHeaderResult.getLastTime());
            throughputRecord.setHttpTotalDuration(webHttpHeaderResult.getTotalDuration());
            throughputRecord.setHttpElapsedTime(Double.valueOf(df.format(webHttpHeaderResult.getElapsedTime() / 1E09)));
        } else {
            throughputRecord.setHttpUrl((String) null);
            throughputRecord.setHttpStartTime((Long) null);
            throughputRecord.setHttpEndTime((Long) null);
            throughputRecord.setHttpTotalDuration((Long) null);
            throughputRecord.setHttpElapsedTime((Double) null);
        }

        ThroughputResult webHttpsHeaderResult = findResultOfType(testSession, 4);
        if (webHttpsHeaderResult != null) {
            DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
            throughputRecord.setHttpsUrl(webHttpsHeaderResult.getUrl());
            throughputRecord.setHttpsStartTime(webHttpsHeaderResult.getBaseTime());
            throughputRecord.setHttpsEndTime(webHttpsHeaderResult.getLastTime());
            throughputRecord.setHttpsTotalDuration(webHttpsHeaderResult.getTotalDuration());
            throughputRecord.setHttpsElapsedTime(Double.valueOf(df.format(webHttpsHeaderResult.getElapsedTime() / 1E09)));
        } else {
            throughputRecord.setHttpsUrl((String) null);
            throughputRecord.setHttpsStartTime((Long) null);
            throughputRecord.setHttpsEndTime((Long) null);
            throughputRecord.setHttpsTotalDuration((Long) null);
            throughputRecord.setHttpsElapsedTime((Double) null);
        }

        throughputRecord.setRadios(toRadioRecords(testSession.getRadios()));
        throughputRecord.setLocations(ModelConverter.toLocationRecords(testSession.getLocationData()));
        throughputRecord.setNumberOfStreams(testSession.getSummary().getTotalDuration());

        Integer streams = throughputRecord.getNumberOfStreams();
        if (streams != null) {
            if (streams == 1) {
                throughputRecord.setConnectionsMode("SINGLE");
            } else if (streams > 1) {
                throughputRecord.setConnectionsMode("MULTI");
            }
        }
        measurementRecord.setSpeedTestResult(throughputRecord);

        recordWriter.insertMeasurement(measurementRecord);
    }

    private void saveWebPerformance(WBPerformance webPerformance) {
        long generalId = insertDeviceRecord();
        MeasurementSummary measurementRecord = new MeasurementSummary();
        measurementRecord.setGeneralId(generalId);
        measurementRecord.setStatusCode(webPerformance.getStatusCode());
        if (webPerformance.isBackground()) {
            measurementRecord.setTestCampaignId(webPerformance.getTestCampaignId());
        } else {
            measurementRecord.setTestCampaignId("");
        }
        measurementRecord.setUploadStatus(0);
        measurementRecord.setUploadAttempts(0);
        measurementRecord.setTestType(testType);
        measurementRecord.setExecutionMode(webPerformance.isBackground() ? BACKGROUND_TAG : FOREGROUND_TAG);
        measurementRecord.setTestCampaignName(webPerformance.getTestCampaignName());
        measurementRecord.setActionId(webPerformance.getActionId());

        List<WebBrowsingMeasurement> www = new ArrayList<>();

        WebBrowsingMeasurement wwwRecord = new WebBrowsingMeasurement();
        wwwRecord.setTimezoneOffset(Calendar.getInstance().getTimeZone().getOffset((new Date()).getTime()) / 60000);
        wwwRecord.setStartTime(webPerformance.getStartTime());
        wwwRecord.setEndTime(webPerformance.getEndTime());
        wwwRecord.setMeasurementMethod("w3c");
        wwwRecord.setProtocol(webPerformance.getProtocol());
        wwwRecord.setSiteName(webPerformance.getSiteName());
        wwwRecord.setUrl(webPerformance.getURL());
        wwwRecord.setIpAddress(webPerformance.getIpAddress());
        addPerformanceLocations(webPerformance, wwwRecord);
        if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(webPerformance.getStatusCode())) {
            wwwRecord.setPerformanceTiming(ResultMapper.mapPerformanceTiming(webPerformance.getPerformanceTiming()));
            wwwRecord.setResourceTimings(ResultMapper.mapResourceTimings(webPerformance.getPerformanceResourceTimings()));
            wwwRecord.setDownloadedBytes(webPerformance.getDownloadedBytes());
        }

        www.add(wwwRecord);
        measurementRecord.setWebBrowsingMeasurements(www);

        recordWriter.insertMeasurement(measurementRecord);
    }

    private void addPerformanceLocations(WBPerformance webPerformance, WebBrowsingMeasurement www) {
        if (!webPerformance.getAutomotiveLocations().isEmpty() || !webPerformance.getAutomotiveRadios().isEmpty()) {
            www.setAutomotiveLocations(ModelConverter.toLocationRecords(webPerformance.getAutomotiveLocations()));
            www.setAutomotiveRadios(ModelConverter.toDatabaseModels(webPerformance.getAutomotiveRadios()));
        }
        if (!webPerformance.getLocationData().isEmpty()) {
            www.setLocations(Collections.singletonList(ModelConverter.toLocationRecords(webPerformance.getLocationData()).get(0)));
        }
        if (!webPerformance.getRadios().isEmpty()) {
            www.setRadios(Collections.singletonList(ModelConverter.toDatabaseModels(webPerformance.getRadios()).get(0)));
        }
    }

    private boolean hasAutomotiveData() {
        return result != null && (!result.getAutomotiveLocations().isEmpty() || !result.getAutomotiveRadios().isEmpty());
    }

    private <V extends SessionInfo> ThroughputResult findResultOfType(V testSession,
                                                                     int type) {
        for (ThroughputResult throughput : testSession.getResults()) {
            if (throughput.getType() == type) {
                return throughput;
            }
        }
        return null;
    }

    private List<LocationSample> toLocationRecords(List<EnvironmentReading> samples) {
        List<LocationSample> entities = new ArrayList<>();
        for (EnvironmentReading sample : samples) {
            if (sample != null) {
                LocationSample entity = new LocationSample();
                entity.setSource(sample.getSource());
                entity.setTimestamp(sample.getTimestamp());
                Location location = sample.getLocation();
                if (location != null) {
                    entity.setLatitude(location.getLatitude());
                    entity.setLongitude(location.getLongitude());
                    entity.setAltitude(location.getAltitude());
                    entity.setAccuracy(location.getAccuracy());
                    entity.setSpeed(location.getSpeed());
                    entity.setBearing(location.getBearing());
                    entity.setProvider(location.getProvider());
                    entity.setTime(location.getTime());
                }
                entities.add(entity);
            }
        }
        return entities;
    }
}
