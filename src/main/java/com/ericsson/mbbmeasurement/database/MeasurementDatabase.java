/*
 * Stores and reads measurement results and test campaign settings in the app's local database.
 * Saving a TestRecord first inserts a new device-and-app environment row, then builds a
 * MeasurementSummary holding a MediaSummary that is linked to that row by its id. Media, radio,
 * location and automotive details are added depending on the record's status code and on what it
 * contains. Loads and bulk operations go to AsyncTask subclasses on the shared thread pool and
 * report through a ResultCallback. The Rx methods wrap dao queries, the campaign methods call the
 * campaign dao on the caller's thread, and one upload task is shared by all instances through a
 * static field.
 */
package com.ericsson.mbbmeasurement.database;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.dao.MeasurementDao;
import com.ericsson.mbbmeasurement.database.dao.TestCampaignDao;
import com.ericsson.mbbmeasurement.database.model.AppInfo;
import com.ericsson.mbbmeasurement.database.model.DeviceInfo;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.database.model.TcActionRef;
import com.ericsson.mbbmeasurement.database.model.converter.ResultMapper;
import com.ericsson.mbbmeasurement.database.task.LoadMeasurementByIdTask;
import com.ericsson.mbbmeasurement.database.task.LoadMeasurementsByIdsTask;
import com.ericsson.mbbmeasurement.database.task.LoadMeasurementsTask;
import com.ericsson.mbbmeasurement.database.task.MeasurementSyncTask;
import com.ericsson.mbbmeasurement.database.task.ResultSaveTask;
import com.ericsson.mbbmeasurement.database.task.UploadMeasurementsTask;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.HistoryTabType;
import com.ericsson.mbbmeasurement.util.csv.ModelConverter;
import com.ericsson.newcommon.model.EnvironmentReading;

import app.playback.metrics.AppUtils;
import app.playback.metrics.ScreenUtils;
import net.telephony.NetworkUtils;
import net.lanberio.radio.RadioInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MeasurementDatabase {
    /**
     * Labels take the form category/name; the name constants below hold the same names without the
     * category prefix.
     */
    public static final String NETWORK_TEST_LABEL = "Network/Network Test";
    public static final String OOKLA_SPEED_TEST_LABEL = "Network/Ookla Speed Test";
    public static final String CALL_LABEL = "Network/Call";
    public static final String TRACEROUTE_LABEL = "Network/Traceroute";
    public static final String NETFLIX_LABEL = "Media/Netflix";
    public static final String YOUTUBE_LABEL = "Media/YouTube";
    public static final String YOUTUBE_NATIVE_LABEL = "Media/YouTube Native";
    public static final String YOUTUBE_IFRAME_LABEL = "Media/YouTube IFrame";
    public static final String FACEBOOK_LABEL = "Media/Facebook";
    public static final String VIDEO_LABEL = "Media/Video";
    public static final String YOUKU_LABEL = "Media/Youku";
    public static final String IQIYI_LABEL = "Media/iQIYI";
    public static final String WEB_W3C_LABEL = "Web/Web via W3C";
    /**
     * FOREGROUND and BACKGROUND are the two values written to a summary's measurement mode by
     * saveRecord, and clearHistory passes both of them to its sync task.
     */
    public static final String FOREGROUND = "FG";
    public static final String BACKGROUND = "BG";
    public static final String YOUTUBE_NAME = "YouTube";
    public static final String NETFLIX_NAME = "Netflix";
    public static final String YOUTUBE_NATIVE_NAME = "YouTube Native";
    public static final String YOUTUBE_IFRAME_NAME = "YouTube IFrame";
    public static final String OOKLA_NAME = "Ookla";
    public static final String FACEBOOK_NAME = "Facebook";
    public static final String VENDOR_NAME = "Acme";
    public static final String YOUKU_APP = "Youku";
    public static final String IQIYI_APP = "iQIYI";
    /**
     * Static, so every instance shares one upload task; it is created by the first constructor
     * call and only restartSessionTask starts it or replaces it.
     */
    private static UploadMeasurementsTask sharedTask;
    /**
     * Static and reassigned by each constructor call from AppDatabase.getInstance, so all
     * instances end up using the last instance that call returned.
     */
    private static AppDatabase database;
    private Application application;
    private MeasurementDao measurementDao;
    private TestCampaignDao campaignDao;

    /**
     * Both daos are taken from the database here, so every other method assumes the constructor
     * has finished. The upload task is only built, not executed, here.
     */
    public MeasurementDatabase(Application application) {
        this.application = application;

        database = AppDatabase.getInstance(this.application);

        measurementDao = database.getMeasurementDao();

        campaignDao = database.getCampaignDao();

        if (sharedTask == null) {
            sharedTask = new UploadMeasurementsTask(measurementDao, application);
        }
    }

    /* Stores the current device and app info and returns its row id */
    private long insertEnvironment() {
        // Every call inserts a new GeneralInfo row, so each saved measurement gets its own
        // snapshot of device, SIM and app state at save time.
        Context context = application.getApplicationContext();

        // Country, carrier, ICC id, MCC and MNC are all read for the data subscription, so on a
        // dual-SIM device they describe the SIM that carries mobile data.
        String countryCode = NetworkUtils.getCountryName(context, NetworkUtils.SubscriptionType.DATA);

        String operator = NetworkUtils.getCarrierName(context, NetworkUtils.SubscriptionType.DATA);

        String iccId = NetworkUtils.getIccId(context, NetworkUtils.SubscriptionType.DATA);

        // The SIM info map is fetched once for MCC and again for MNC; the cast to String assumes
        // the map holds these values as strings.
        String mcc = (String) NetworkUtils.getSimInfoMap(context, NetworkUtils.SubscriptionType.DATA).get("MCC");

        String mnc = (String) NetworkUtils.getSimInfoMap(context, NetworkUtils.SubscriptionType.DATA).get("MNC");

        DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoBuilder()
                                        .withBrand(app.activation.DeviceInfo.capitalize(Build.MANUFACTURER))
                                        .withImei(app.activation.DeviceInfo.getDeviceId(context))
                                        .withImsi(app.activation.DeviceInfo.getSubscriberId(context))
                                        .withMediaDrmIdHash(NetworkUtils.getDrmDeviceId())
                                        .withMcc(mcc)
                                        .withMnc(mnc)
                                        .withIccId(iccId)
                                        .withModelNumber(app.activation.DeviceInfo.capitalize(Build.MODEL))
                                        .withOsVersion(Build.VERSION.RELEASE)
                                        .withScreenHeight(ScreenUtils.getScreenHeight())
                                        .withScreenWidth(ScreenUtils.getScreenWidth())
                                        .withOperator(operator)
                                        .withCountry(countryCode)
                                        .build();

        // The account name is stored as the activation code, next to the app's version name.
        AppInfo applicationInfo = new AppInfo.AppInfoBuilder()
                                          .withActivationCode(AccountUtils.getAccountName(context))
                                          .withAppVersion(AppUtils.getVersionName(context))
                                          .build();

        GeneralInfo infoInfo = new GeneralInfo.GeneralInfoBuilder()
                                       .withAppInfo(applicationInfo)
                                       .withDeviceInfo(deviceInfo)
                                       .build();

        // The returned row id becomes the general id of the summary that saveRecord builds;
        // toggleStatus later uses it to find and delete this row.
        return measurementDao.insertGeneral(infoInfo);
    }

    /**
     * The result reaches the database by one of two paths. With at least one package name, a
     * ResultSaveTask writes it on the thread pool using only the first name, and any further names
     * are ignored. With no names, saveRecord runs at once on the calling thread, the new row id is
     * discarded, and the cast throws ClassCastException if the result is not a TestRecord.
     */
    public <T extends BaseMeasurement> void saveResult(T result, String... packageNames) {
        if (packageNames != null && packageNames.length > 0) {
            ResultSaveTask<BaseMeasurement> task =
                    new ResultSaveTask<>(
                            measurementDao, result, packageNames[0], application);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            saveRecord((TestRecord) result);
        }
    }

    /* Saves the record off the main thread; emits -1 on failure */
    public <T extends BaseMeasurement> Single<Long> saveResultAsync(T result) {
        // The cast and all database writes run inside the callable on the io scheduler, so a
        // ClassCastException or any insert failure also ends as the -1 item. The id is delivered
        // on the main thread.
        return Single.fromCallable((Callable<Long>) () -> saveRecord((TestRecord) result))
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .onErrorReturnItem((long) -1);
    }

    /**
     * An AsyncTask can be executed only once, so a pending or finished task is cancelled and
     * replaced by a new UploadMeasurementsTask, which is then executed. A task that is still
     * running is left alone, so calling this again during an upload starts no second upload.
     */
    public void restartSessionTask() {
        boolean isWorking = sharedTask.getStatus() == AsyncTask.Status.RUNNING;

        if (!isWorking) {
            sharedTask.cancel(true);

            sharedTask = new UploadMeasurementsTask(measurementDao, application);

            sharedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* Construct radio data models; only the first entry is used */
    private List<RadioSample> convertRecords(List<RadioInfo> radios) {
        // Requires a non-null list; an empty list or a null first entry yields an empty list, and
        // any entries after the first are never read.
        List<RadioSample> samples = new ArrayList<>();

        if (radios.isEmpty() || radios.get(0) == null) {
            return samples;
        }

        RadioInfo connection = radios.get(0);

        RadioSample sample = new RadioSample();

        // On Wi-Fi the sample keeps the Wi-Fi fields and nulls the cell identity and signal
        // fields; otherwise the Wi-Fi fields are nulled and the cell fields copied, including
        // ARFCN, band, cell bandwidth and timing advance, which the Wi-Fi branch leaves unset.
        sample.setWifi(connection.getWifiConnected());

        boolean isWifiConnected = connection.getWifiConnected();

        if (isWifiConnected) {
            sample.setWifiSsid(connection.getWifiSsid());
            sample.setWifiBssid(connection.getWifiBssid());
            sample.setWifiLinkSpeed(connection.getWifiLinkSpeed());
            sample.setWifiCapabilities(connection.getWifiCapabilities());
            sample.setWifiFrequency(connection.getWifiFrequency());
            sample.setWifiRssi(connection.getWifiRssi());
            sample.setWifiIpAddress(connection.getWifiIpAddress());

            sample.setCellIdClean((Integer) null);
            sample.setCellIdLong((Integer) null);
            sample.setEnbRncBscId((Integer) null);
            sample.setLacTac((Integer) null);
            sample.setCqi((Integer) null);
            sample.setPscPci((Integer) null);
            sample.setSignalLevel(null);

            sample.setSignalQuality(null);
            sample.setSnr(null);
            sample.setAsuLevel((Integer) null);
        } else {
            sample.setWifiSsid((String) null);

            sample.setWifiBssid((String) null);

            sample.setWifiLinkSpeed(null);

            sample.setWifiCapabilities((String) null);

            sample.setWifiFrequency(null);

            sample.setWifiRssi(null);

            sample.setWifiIpAddress((String) null);
            sample.setCellIdClean(connection.getCellIdClean());

            sample.setCellIdLong(connection.getCellIdLong());

            sample.setEnbRncBscId(connection.getEnbRncBscId());

            sample.setLacTac(connection.getLacTac());

            sample.setCqi(connection.getCqi());

            sample.setPscPci(connection.getPscPci());

            sample.setSignalLevel(connection.getSignalLevel());
            sample.setSignalQuality(connection.getSignalQuality());

            sample.setSnr(connection.getSnr());

            sample.setArfcn(connection.getArfcn());

            sample.setAsuLevel(connection.getAsuLevel());

            sample.setBand(connection.getBand());

            sample.setCellBw(connection.getCellBw());

            sample.setTimingAdvanced(connection.getTimingAdvance());
        }

        // These fields are set on both paths. The internal IP always comes from the Wi-Fi IP
        // getter, and the external IP is stored as an empty string.
        sample.setAccount(connection.getAccount());

        sample.setInternalIp(connection.getWifiIpAddress());

        sample.setExternalIp("");

        sample.setRat(connection.getRat());
        sample.setTime(connection.getTimeMillis());

        samples.add(sample);

        return samples;
    }

    /**
     * Loads the history list for one tab type, filtered by the tag. The rows reach the callback
     * when the task finishes on the thread pool.
     */
    public void runSampleTask(ResultCallback callback, HistoryTabType type, String tag) {
        LoadMeasurementsTask task = new LoadMeasurementsTask(
                measurementDao, callback, type, tag);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the single measurement with this id on the thread pool and returns it through the
     * callback.
     */
    public void runUpdateTask(ResultCallback callback, long measurementId) {
        LoadMeasurementByIdTask task = new LoadMeasurementByIdTask(
                measurementDao, callback, measurementId);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same task as runSampleTask but with a null tab type, passing the query in the tag
     * position.
     */
    public void runQueryTask(ResultCallback callback, String query) {
        LoadMeasurementsTask task = new LoadMeasurementsTask(
                measurementDao, callback, null, query);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Campaign calls like this one run the dao synchronously on the caller's thread, so they must
     * not be called from the main thread if the dao forbids that.
     */
    public void insertCampaign(TestCampaignConfiguration testCampaignRecord) {
        campaignDao.insertTestCampaign(testCampaignRecord);
    }

    /* Removes the history of one type; answers onResult with empty lists */
    public void clearHistory(ResultCallback callback, String query) {
        // Both measurement modes, foreground and background, are passed, so the sync task covers
        // rows of either mode that match the query.
        MeasurementSyncTask syncTask =
                new MeasurementSyncTask(measurementDao, callback, new String[]{FOREGROUND, BACKGROUND}, query);

        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateCampaign(TestCampaignConfiguration campaign) {
        // The single campaign is wrapped in an array to match the dao's batch update signature.
        campaignDao.updateTestCampaigns(new TestCampaignConfiguration[]{campaign});
    }

    /* Unsynced measurements are only flagged as removed; synced ones are deleted with their general info */
    public boolean toggleStatus(Long id) {
        // The id must name a stored measurement, because the summary is used without a null check.
        // The method returns true on every path that completes.
        MeasurementSummary summary = measurementDao.getMeasurementById(id);

        if (summary.getSynced() == 0) {
            summary.setRemoved(1);

            measurementDao.updateMeasurement(new MeasurementSummary[]{summary});
        } else {
            // The general row is looked up before the summary is deleted, because its id is read
            // from the summary; both deletes use the rows just loaded.
            GeneralInfo generalInfo = measurementDao.getGeneralById(summary.getGeneralId());

            measurementDao.deleteMeasurement(new MeasurementSummary[]{summary});

            measurementDao.deleteGeneral(new GeneralInfo[]{generalInfo});
        }

        return true;
    }

    public void clearCampaigns() {
        campaignDao.deleteAllTestCampaigns();
    }

    /* Loads the rows with these ids; answers onResultArrays */
    public void loadMeasurementsByIds(ResultCallback callback, List<Integer> checkItems) {
        // The checked item ids are passed as they are; the rows are loaded on the thread pool and
        // handed to the callback.
        LoadMeasurementsByIdsTask task = new LoadMeasurementsByIdsTask(measurementDao, callback, checkItems);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public TestCampaignConfiguration getCampaign(Integer campaignId) {
        return campaignDao.getTestCampaignById(campaignId);
    }

    public List<TestCampaignConfiguration> getAllCampaigns() {
        return campaignDao.getAllTestCampaigns();
    }

    public void updateCampaignFlag(Integer testCampaignId, boolean enabled) {
        campaignDao.updateEnabledStatus(testCampaignId, enabled);
    }

    public void updateCampaignTime(Integer testCampaignId, long time) {
        campaignDao.updateLastExecutedTime(testCampaignId, time);
    }

    /**
     * Both delete methods call the same varargs dao method; this one passes a single campaign and
     * the next passes any number.
     */
    public void deleteCampaign(TestCampaignConfiguration testCampaignRecord) {
        campaignDao.deleteTestCampaigns(testCampaignRecord);
    }

    public void deleteCampaigns(TestCampaignConfiguration... testCampaignRecord) {
        campaignDao.deleteTestCampaigns(testCampaignRecord);
    }

    /* Saves record to local database */
    private long saveRecord(TestRecord record) {
        // The environment row is inserted first so that its id exists before the summary refers to
        // it. If the later measurement insert fails, that environment row stays in the table.
        long generalInfoId = insertEnvironment();

        MeasurementSummary summary = new MeasurementSummary();

        summary.setGeneralId(generalInfoId);

        summary.setStatusCode(record.getStatusCode());

        // Background records keep their campaign id as the background measurement id; foreground
        // records store an empty string instead.
        if (record.isBackground()) {
            summary.setBgMeasId(record.getTestCampaignId());
        } else {
            summary.setBgMeasId("");
        }

        summary.setTcActionId(record.getActionId());

        // New rows start as not synced and not removed, which is the state toggleStatus tests to
        // decide between flagging a row and deleting it.
        summary.setSynced(0);

        summary.setRemoved(0);

        summary.setMeasType(record.getDataSet().getMeasType());

        summary.setMeasMode(record.isBackground() ? BACKGROUND : FOREGROUND);

        summary.setStatusCode(record.getStatusCode());

        MediaSummary summaryModel = new MediaSummary();

        // The session id is set from the record's device time and the session key from its
        // technology value.
        summaryModel.setSessionId(record.getDeviceTime());
        summaryModel.setSessionKey(record.getTechnology());

        summaryModel.setStartTime(record.getStartTime());
        summaryModel.setEndTime(record.getEndTime());

        /* Time zone offset in minutes */
        summaryModel.setTimeZone(Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()) / 60000);

        // Provider and URL are set for every record; the media details below are only filled when
        // the status code allows a media summary.
        summaryModel.setServiceProvider(record.getDataSet().getProvider());
        summaryModel.setUrl(record.getDataSet().getVideoUrl());

        int mediaCode = record.getStatusCode();

        if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(mediaCode)) {
            DataSet dataSet = record.getDataSet();

            summaryModel.setAdaptivePlayback(dataSet.getAdaptivePlayback() != 0);
            summaryModel.setTransportProtocol(dataSet.getTransportProtocol());
            summaryModel.setAspectRatio(dataSet.getAspectRatio());
            summaryModel.setHost(dataSet.getHost());
            summaryModel.setVideoCodec(dataSet.getVideoCodec());
            summaryModel.setVideoContainer(dataSet.getVideoContainer());
            summaryModel.setAudioCodec(dataSet.getAudioCodec());
            summaryModel.setAudioContainer(dataSet.getAudioContainer());
            // The URL is set again from the same data set getter as above, so it keeps the same
            // value.
            summaryModel.setUrl(dataSet.getVideoUrl());
            summaryModel.setName(dataSet.getVideoName());
            summaryModel.setDuration(dataSet.getDuration());
            summaryModel.setStreamingMode(dataSet.getStreamingMode());
            summaryModel.setDownloadedBytes(dataSet.getDownloadedBytes());
            summaryModel.setContentAccessed(dataSet.isContentAccessedValue());
            // The UE resolution is the current screen size at save time, not a value read from the
            // record.
            summaryModel.setUeResolution(ScreenUtils.getScreenSize());
            summaryModel.setInitialResolution(
                    dataSet.getVideoInitialResolution());
            summaryModel.setPrebufferData(dataSet.getPrebufferBytes());
            summaryModel.setVideoStartTime(dataSet.getStartTime());
            summaryModel.setPrebufferTime(dataSet.getPrebufferTime());
            summaryModel.setTotalRebufferTime(dataSet.getTotalRebufferTime());
            summaryModel.setNumOfRebuffers(dataSet.getNoRebuffer());
            summaryModel.setStallTimeRatio(dataSet.getVideoStallTimeRatio());
            summaryModel.setFreezeEventRate(dataSet.getVideoFreezeEventRate());
            summaryModel.setAverageBandwidth(dataSet.getAverageBitrateBandwidth());
            summaryModel.setResolutionChanges(dataSet.getResolutionChangesCount());

            /* -1 marks a missing score */
            if (dataSet.getVmos() != -1) {
                summaryModel.setVideoMos(dataSet.getVmos());
            } else {
                summaryModel.setVideoMos((Float) null);
            }

            summaryModel.setPlayedTime(dataSet.getPlayedDuration());
            summaryModel.setAverageBuffer(dataSet.getAverageBufferInMilliseconds());
            summaryModel.setMaxBuffer(dataSet.getMaxBuffer());
            /* NaN values are stored as -1 */
            summaryModel.setVideoBitrate(
                    dataSet.getAverageVideoBitrate() == dataSet.getAverageVideoBitrate()
                            ? dataSet.getAverageVideoBitrate() : -1);

            summaryModel.setAudioBitrate(dataSet.getAverageAudioBitrate() == dataSet.getAverageAudioBitrate()
                    ? dataSet.getAverageAudioBitrate() : -1);

            summaryModel.setPlaybackAborted(dataSet.isPlaybackAborted());

            summaryModel.setResolutionTimes(
                    ResultMapper.mapResolutionTimes(dataSet.getResolutionTimes()));

            // Detailed video event logs are only kept when event-level info is enabled in app
            // setup; otherwise an empty list is mapped, so the field is still set.
            if (AppSetupHelper.isEventLevelInfoEnabled(application)) {
                summaryModel.setVideoEventLogs(
                        ResultMapper.mapStreamingEvents(dataSet.getVideoEvents()));
            } else {
                summaryModel.setVideoEventLogs(
                        ResultMapper.mapStreamingEvents(new ArrayList<>()));
            }

            summaryModel.setAverageVideoResolution(dataSet.getAverageVideoResolution());
            // Radio and location samples are only attached when the status code allows a media
            // summary; records with other codes keep neither.
            summaryModel.setRadio(convertRecords(record.getRadios()));
            summaryModel.setLocations(convertRadios(record.getLocationData()));
        }

        summary.setMediaSummary(summaryModel);

        // Automotive data is added after the status code check, so it is stored whatever the
        // status code is, as long as the record carries any.
        fillAutomotiveData(record, summaryModel);

        // The returned value is the id from insertMeasurement, which saveResultAsync emits to its
        // subscriber.
        return measurementDao.insertMeasurement(summary);
    }

    /* Loads single measurement by unique id */
    public MeasurementSummary getMeasurement(long measurementId) {
        return measurementDao.getMeasurementById(measurementId);
    }

    /**
     * Returns early only when both automotive lists are empty; if either has entries, both lists
     * are converted and set, so one of them may be set as an empty list.
     */
    private void fillAutomotiveData(TestRecord record, MediaSummary summaryModel) {
        boolean isUnpopulated = record.getAutomotiveLocations().isEmpty()
                && record.getAutomotiveRadios().isEmpty();

        if (isUnpopulated) {
            return;
        }

        summaryModel.setLocationsAutomotive(
                ModelConverter.toLocationRecords(record.getAutomotiveLocations()));

        summaryModel.setRadioAutomotive(ModelConverter.toDatabaseModels(record.getAutomotiveRadios()));
    }

    /**
     * Converts environment readings into location samples. Null readings are skipped, so the
     * result can be shorter than the input. A reading without a Location keeps only temperature
     * and pressure, and its position and time fields stay unset.
     */
    private List<LocationSample> convertRadios(ArrayList<EnvironmentReading> radios) {
        List<LocationSample> samples = new ArrayList<>();

        for (EnvironmentReading reading : radios) {
            if (reading == null) {
                continue;
            }

            LocationSample locationSample = new LocationSample();

            locationSample.setTemperature(reading.getTemperature());

            locationSample.setPressure(reading.getPressure());

            Location location = reading.getLocation();

            if (location != null) {
                locationSample.setLatitude(location.getLatitude());
                locationSample.setLongitude(location.getLongitude());
                locationSample.setAltitude(location.getAltitude());
                locationSample.setAccuracy(location.getAccuracy());
                locationSample.setSpeed(location.getSpeed());
                locationSample.setBearing(location.getBearing());
                locationSample.setLocationProvider(location.getProvider());
                locationSample.setTime(location.getTime());
            }

            samples.add(locationSample);
        }

        return samples;
    }

    /**
     * Emits the value of the dao's max measurement id query for this action id, not a count of
     * rows.
     */
    public Observable<Long> countMeasurements(long id) {
        return measurementDao.getMaxMeasIdByActionId(id).toObservable();
    }

    /**
     * Emits one list with the highest measurement id found for each of the given action ids, as
     * TcActionRef entries.
     */
    public Observable<List<TcActionRef>> loadMeasurements(List<Long> actionIds) {
        return measurementDao.getMaxMeasIdsByActionIds(actionIds).toObservable();
    }
}
