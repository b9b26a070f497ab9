/*
 * Runs a video playback measurement and saves its data set as a test record. onBind reads the
 * campaign extras, binds AutomotiveService and creates the database and the view binder.
 * startWaiting starts a packet capture and then polls once a second for a location before building
 * the player. The player reports back through LifecycleCallback: onStop saves and shows the
 * result, and onError ends the run through cancelTimeout. The finished flag stops cancelTimeout
 * from saving again once the run has ended.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.video.PlaybackMeasurement;
import com.ericsson.mbbmeasurement.video.SerializableTrackInfo;
import com.ericsson.mbbmeasurement.video.UiCallbacks;
import com.ericsson.mbbmeasurement.streaming.EricssonVideoProfile;
import com.ericsson.newcommon.model.LocationReport;
import com.ericsson.newcommon.model.VideoEventLog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EricssonVideoService extends AbstractWaitService implements UiCallbacks.LifecycleCallback {
	private TestCampaignViewBinder binder;
	private PlaybackMeasurement player;
	private SerializableTrackInfo selectedVideo;
	private MediaAction action;
	private boolean isServiceStartedByCampaign;
	private boolean finished;
	private MeasurementDatabase database;
	private AutomotiveConnection automotiveConnection;
	private Handler waitHandler;
	private int waitCounter;

	@Override public IBinder onBind(final Intent intent) {
		if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ACTION")) {
			action = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
		}

		// Reset on each bind, so only a bind that carries a campaign id marks the run as a
		// campaign run.
		isServiceStartedByCampaign = false;

		if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
			this.actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
			isServiceStartedByCampaign = true;
		}

		if (intent.hasExtra("TEST_CAMPAIGN_NAME")) {
			statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
		}

		AutomotiveConfiguration defaultConfig = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
		AutomotiveConfiguration configuration = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION") ?
				(AutomotiveConfiguration) intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION") : defaultConfig;
		Intent bindIntent = new Intent(getApplicationContext(), AutomotiveService.class);
		bindIntent.putExtra("AUTOMOTIVE_CONFIGURATION", configuration);

		if (automotiveConnection == null) {
			automotiveConnection = new AutomotiveConnection();
		}

		getApplicationContext().bindService(bindIntent, automotiveConnection, BIND_AUTO_CREATE);
		// Created only on bind; saveResult skips the database write while this is null.
		database = new MeasurementDatabase(this.getApplication());
		binder = new TestCampaignViewBinder(this);
		return binder;
	}

	/**
	 * End of playback: the record is saved, the result views are bound, and finished is set, so a
	 * later cancelTimeout does nothing.
	 */
	@Override public void onStop() {
		((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());

		saveResult();
		player.bindViews(binder.getTitleView(), binder.getDateView(), binder.getEndTimeView(), binder.getResultView(),
				binder.getDurationView(), binder.getTypeView(), binder.getNameView(), binder.getStateView(), binder.getValueView(), binder.getUnitView(), binder.getCountView(), binder.getSizeView()
		);
		finished = true;
		if (binder != null && binder.getCallback() != null) {
			binder.getCallback().onMeasurementFailed(networkInfo);
		}
	}

	@Override public void onStart() {

	}

	@Override public void onCreate() {
		// One record is created per service instance and is reused by every session it runs.
		this.networkInfo = new TestRecord();
	}

	@Override public void onError(final Exception e) {
		// Player errors end the measurement through the same path as a timeout.
		cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
	}

	@Override public void onDestroy() {
		// Stops the capture begun in startWaiting.
		com.ericsson.mbbmeasurement.util.TcpDumpUtil.stopTcpdump();
		if (automotiveConnection != null) {
			getApplicationContext().unbindService(automotiveConnection);
		}
		if (waitHandler != null) {
			// Drops pending start checks so that startPlayback cannot run after destruction.
			waitHandler.removeCallbacksAndMessages(null);
		}
		releasePlayer();
		super.onDestroy();
	}

	private void beginSession() {
		((TestRecord) networkInfo).setStartTime(System.currentTimeMillis());

		selectedVideo = new SerializableTrackInfo();
		// Without a campaign action the track has no URI, only the fixed title.
		if (action != null) {
			selectedVideo.setUri(Uri.parse(action.getVideoIdUrl()));
		}

		selectedVideo.setTitle("Northwind Networked Society");
	}

	@Override protected void startWaiting() {
		com.ericsson.mbbmeasurement.util.TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.video_item_title));

		scheduleStartCheck();
	}

	/**
	 * The first check runs after 1 s. Example: with no location ever, checks run at 1 to 10 s, and
	 * the tenth (counter 9) starts playback anyway, so the start waits at most about 10 s.
	 */
	private void scheduleStartCheck() {
		this.waitCounter = 0;

		// Start once a location is known, or after ten attempts at most
		Runnable waitRunnable = new Runnable() {
			@Override public void run() {
				if (automotiveConnection != null && automotiveConnection.getLocationData() != null && automotiveConnection.getLocationData().getLocation() != null) {
					startPlayback();
				} else if (waitCounter < 9) {
					waitCounter++;
					waitHandler.postDelayed(this, 1000);
				} else {
					startPlayback();
				}
			}
		};

		waitHandler = new Handler();
		waitHandler.postDelayed(waitRunnable, 1000);
	}

	public void startPlayback() {
		beginSession();

		// No player is built until onBind has created the connection.
		if (automotiveConnection != null) {
			automotiveConnection.release();
			player = new PlaybackMeasurement(getApplicationContext(), new EricssonVideoProfile(), binder.getPlayerView(), binder.getCampaignModel(),
					binder.getChartView(), binder.getInfoView(), binder.getErrorView(), binder.getSummaryView(), binder.getFooterView(),
					binder.getHeaderView(), binder.getDetailView(), automotiveConnection);
			player.setLifecycleCallback(this);

			if (selectedVideo != null) {
				// selectedVideo is always set by beginSession, and action is read here
				// unconditionally.
				player.play(selectedVideo, action.getVideoIdUrl(), "-", 3, false, isServiceStartedByCampaign, null, null);
			}
		}
	}

	@Override protected boolean isSupported(final LicenseInfo licenseInfo) {
		return licenseInfo.isMediaEricssonVideoFlag();
	}

	@Override protected void onWaitStatus(final StatusCode code) {
		// Marks the run as finished, so cancelTimeout will no longer save.
		finished = true;
		if (binder != null && binder.getCallback() != null) {
			binder.getCallback().onMeasurementReset();
		}
	}

	@Override protected void cancelTimeout(final StatusCode code) {
		// Acts only once and only while a callback is bound; if no player exists yet, the run is
		// marked finished without a save.
		if (!finished && binder != null && binder.getCallback() != null) {
			if (player != null) {
				player.stop();
				((TestRecord) networkInfo).setEndTime(System.currentTimeMillis());

				saveResult();
				player.bindViews(binder.getTitleView(), binder.getDateView(), binder.getEndTimeView(), binder.getResultView(),
						binder.getDurationView(), binder.getTypeView(), binder.getNameView(), binder.getStateView(), binder.getValueView(), binder.getUnitView(), binder.getCountView(), binder.getSizeView()
				);
			}
			finished = true;
			binder.getCallback().onMeasurementStarted();
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void saveResult() {
		// Without a player there is nothing to save. A missing data set is created; video events
		// are cleared when event-level info is disabled.
		if (player != null) {
			if (player.getDataSet() == null) {
				player.setDataSet(new DataSet(this));
			}

			DataSet dataSet = player.getDataSet();
			if (!AppSetupHelper.isEventLevelInfoEnabled(this)) {
				dataSet.setVideoEvents(new ArrayList<VideoEventLog>());
			}

			dataSet.setProvider("Northwind");
			dataSet.setMeasType("Media/Video");
			((TestRecord) networkInfo).setDataSet(dataSet);

			networkInfo.setTestCampaignName(statusText);
			networkInfo.setBackground(isServiceStartedByCampaign);
			// The campaign id is written from actionCount even outside campaign mode.
			networkInfo.setTestCampaignId(actionCount + "");
			networkInfo.setActionId(isServiceStartedByCampaign ? (long) action.actionId : null);
			applyAutomotiveData();

			if (database != null) {
				database.saveResultAsync(networkInfo).subscribe((Consumer<Long>) aLong -> {
					// Runs once the asynchronous save has emitted its row result.
					database.restartSessionTask();
				});
			}
		}
	}

	private void applyAutomotiveData() {
		if (automotiveConnection != null) {
			List<LocationReport> locations = automotiveConnection.getLocations();
			// hasLocations is checked before locations is tested for null; the first report also
			// sets the record's own location and radio.
			if (automotiveConnection.hasLocations()) {
				for (LocationReport locationReport : locations) {
					networkInfo.addAutomotiveLocation(locationReport.getLocation());
					networkInfo.addAutomotiveRadio(locationReport.getRadio());
				}
			}

			if (locations != null && !locations.isEmpty()) {
				((TestRecord) networkInfo).setLocationData(locations.get(0).getLocation());
				((TestRecord) networkInfo).setRadios(Collections.singletonList(locations.get(0).getRadio()));
			}
		}
	}

}
