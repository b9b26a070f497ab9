/*
 * Drives one NetflixService measurement from a single screen. A checklist built from
 * NetflixStatusUtil status codes gates the Start button, and pressing Start shows a LoadingDialog
 * and binds the service with a MediaAction extra. Once NetflixServiceConnection receives the
 * binder, it registers this fragment as the ServiceCallback and calls startWaiting. The callbacks
 * then unbind, reset the button to Start and swap the checklist panel for a results panel filled
 * from a TestRecord. The button's visible text doubles as the run state, and a non-null
 * netflixBinder marks a bound test.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.x.CheckReportAdapter;
import com.ericsson.mbbmeasurement.activity.x.CheckReportItem;
import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;
import com.ericsson.mbbmeasurement.service.NetflixService;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.util.NetflixStatusUtil;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallState;

import app.playback.metrics.TimeFormatter;

import java.util.ArrayList;

public class NetflixFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, ServiceCallback,
        InstallListener{

    private static final String NETFLIX_TAG = "NetflixFragment";
    private RecyclerView errorRecyclerView;
    private ArrayList<CheckReportItem> resultItems;
    /**
     * Built once in onCreateView over resultItems; it keeps seeing updates only because
     * refreshResultItems clears and refills that same list instead of replacing it.
     */
    CheckReportAdapter resultAdapter;
    private LoadingDialog progressHelper;
    /**
     * Non-null only between onServiceConnected and stopNetflixService or a disconnect;
     * startNetflixService, refreshResultItems and the Stop branch of the click handler all test it
     * to tell whether a test is bound.
     */
    private NetflixService.NetflixTestBinder netflixBinder;
    private NetflixServiceConnection netflixConnection;
    private Button startStopButton;
    private String videoId;
    private String netflixUrl;
    private TextView videoIdText;
    private TextView videoStartTimeText;
    private TextView prebufferTimeText;
    private TextView totalRebufferTimeText;
    private TextView rebufferCountText;
    private TextView bitrateText;
    private TextView bitrateLabel;
    private TextView avgVideoRestText;
    private TextView avgVideoRestLabel;
    private TextView vmosText;
    private TextView vmosLabel;
    private TextView audioCodecs;
    private TextView videoCodecs;
    private TextView videoCodecsLabel;
    private TextView audioCodecsLabel;
    private TextView stallRatioText;
    private TextView freezeRateText;
    private TextView contentAccessedText;
    private TextView playbackAbortedText;
    private TextView statusCodeText;
    private LinearLayout resultsLayout;
    private LinearLayout prerequisitesLayout;
    private View rootView;
    /**
     * Created lazily on the first INSTALLING update and reused for later installs.
     */
    private ProgressDialog installDialog;


    /**
     * Binds only when no binder is held; the intent carries a MediaAction named "MediaAction"
     * under the TEST_CAMPAIGN_ACTION key, and the test itself is started later from
     * onServiceConnected.
     */
    private void startNetflixService(){
        if (netflixBinder == null) {
            try {
                final Intent intent = new Intent(getContext(), NetflixService.class);
                // The id is read from the app configuration's getAppVersion value and kept in the
                // field so showResults can display it.
                videoId = ((MyApplication) getActivity().getApplication()).getAppConfig().getAppVersion();
                // netflix_url_prefix is a format string whose one argument is the id read above.
                netflixUrl = getString(R.string.netflix_url_prefix, videoId);
                TestCampaignActionConfiguration actionConf =
                        new MediaAction("netflix", netflixUrl, true, false);
                actionConf.setActionName("MediaAction");
                intent.putExtra("TEST_CAMPAIGN_ACTION", actionConf);
                if (getContext() != null) {
                    // A leftover connection object is reused, so stopNetflixService unbinds the
                    // same instance that was bound.
                    if (netflixConnection == null) {
                        netflixConnection = new NetflixServiceConnection();
                    }
                    getContext().bindService(intent, netflixConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                // Any failure here, including getActivity() being null or getString throwing on a
                // detached fragment, is only logged and no binding happens.
                Log.e(NETFLIX_TAG, e.getMessage());
            }
        }
    }


    /**
     * Rebuilds the checklist in place: each status code becomes a report item, null items are
     * dropped, and allChecksPassed is the AND of every kept item's isPassed, so passed, failed,
     * passed gives false.
     */
    private void refreshResultItems(){
        if(resultItems == null){
            resultItems = new ArrayList<>();
        }else{
            resultItems.clear();
        }

        boolean allChecksPassed = true;

        StatusCode[] statusCodeList = NetflixStatusUtil.getStatusCodes();
        for (StatusCode tempStatusCode : statusCodeList) {
            CheckReportItem tempItem = NetflixStatusUtil.buildStatusItem(getContext(), tempStatusCode, this);
            if (tempItem != null) {
                allChecksPassed &= tempItem.isPassed();
                resultItems.add(tempItem);
            }
        }

        // While a test is bound the button shows Stop, so it is left alone; otherwise its Start
        // state follows the checklist result.
        if (netflixBinder == null) {
            setButtonState(startStopButton, getResources().getString(R.string.start), allChecksPassed);
        }
    }

    public static NetflixFragment newInstance(){
        return new NetflixFragment();
    }

    /**
     * The callback is cleared before the binder is dropped so the service no longer calls this
     * fragment, then the connection is unbound.
     */
    private void stopNetflixService(){
        if (netflixBinder != null) {
            netflixBinder.clearCallback();
            netflixBinder = null;
        }

        if (netflixConnection != null && getContext() != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered with this context, for example when it was already unbound; the
                // exception is only logged.
                getContext().unbindService(netflixConnection);
            } catch (Exception e) {
                Log.e(NETFLIX_TAG, e.getMessage());
            }

            // Nulling the connection makes startNetflixService create a fresh one next time.
            netflixConnection = null;
        }
    }

    // ServiceCallback methods
    @Override
    public void onMeasurementStarted() {
        // Treated as an end of the run: it unbinds, re-enables Start and returns to the checklist
        // panel without showing results.
        stopNetflixService();
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }

        setButtonState(startStopButton, getString(R.string.start), true);
        resultsLayout.setVisibility(View.GONE);
        prerequisitesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoSelected(StatusCode videoSelectedStatusStatus) {
        stopNetflixService();
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }

        setButtonState(startStopButton, getString(R.string.start), true);
        showResultsLayout();
        // An empty record carrying only the status code
        BaseMeasurement statusRecord = new TestRecord();
        statusRecord.setStatusCode(videoSelectedStatusStatus.getValue());
        // showResults fills the rows, including the status text, only when the record's data set
        // is non-null.
        showResults(statusRecord);
    }

    @Override
    public void onMeasurementUpdated(Object status) {
        // The status object must be a Boolean; true only closes the loading dialog and leaves the
        // binding and button as they are.
        boolean isMeasurementFinished = (boolean) status;
        if (isMeasurementFinished){
            if (progressHelper != null) {
                progressHelper.dismissLoading();
            }
        }
    }

    @Override
    public void onMeasurementFailed(Object status) {
        // status must be a TestRecord, as showResults casts it.
        stopNetflixService();
        setButtonState(startStopButton, getString(R.string.start), true);
        showResultsLayout();
        showResults(status);
    }

    @Override
    public void onNetworkInfo(BaseMeasurement status) {
        // Handled like a failure, but the loading dialog is also closed.
        stopNetflixService();
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }

        setButtonState(startStopButton, getString(R.string.start), true);
        showResultsLayout();
        showResults(status);
    }

    @Override
    public void onMeasurementReset() {
        // Only closes the loading dialog; the service stays bound.
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }
    }

    @Override
    public void onMeasurementCompleted(Object status) {
    }

    /**
     * The results and prerequisites panels are shown one at a time; this picks results.
     */
    public void showResultsLayout(){
        resultsLayout.setVisibility(View.VISIBLE);
        prerequisitesLayout.setVisibility(View.GONE);
    }
    // End of ServiceCallback methods

    // BackHandler methods

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        // canHandleBack reports true, while handleBack does nothing.
        return this;
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack() {
    }
    // End of BackHandler methods

    public void startTest(){
        // Created once and reused across runs; it stays up until a callback dismisses it.
        if (progressHelper == null) {
            progressHelper = new LoadingDialog();
        }

        progressHelper.showLoading(getActivity());
        startNetflixService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.generic_accessibility_test_fragment, container, false);

        setHasOptionsMenu(true);

        resultsLayout = rootView.findViewById(R.id.results_info);
        prerequisitesLayout = rootView.findViewById(R.id.prerequisites_info);
        // The results rows are inflated into resultsLayout so the findViewById calls below find
        // them under rootView.
        inflater.inflate(R.layout.generic_media_test_tab_results_layout, resultsLayout, true);

        videoIdText = rootView.findViewById(R.id.video_id);
        audioCodecs = rootView.findViewById(R.id.audio_codecs);
        audioCodecsLabel = rootView.findViewById(R.id.audio_codecs_label);

        videoCodecs = rootView.findViewById(R.id.video_codecs);
        videoCodecsLabel = rootView.findViewById(R.id.video_codecs_label);

        videoStartTimeText = rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeText = rootView.findViewById(R.id.res_prebuffer_time);
        totalRebufferTimeText = rootView.findViewById(R.id.res_total_rebuff_time);
        rebufferCountText = rootView.findViewById(R.id.res_num_of_rebuff);
        stallRatioText = rootView.findViewById(R.id.res_video_stall_time_ratio);
        freezeRateText = rootView.findViewById(R.id.res_video_freeze_event_rate);
        bitrateText = rootView.findViewById(R.id.res_avg_bandwidth_bitrate);
        bitrateLabel = rootView.findViewById(R.id.res_avg_bandwidth_bitrate_label);
        avgVideoRestText = rootView.findViewById(R.id.txt_avg_video_rest);
        avgVideoRestLabel = rootView.findViewById(R.id.txt_avg_video_rest_label);

        vmosText = rootView.findViewById(R.id.txt_vmos);
        vmosLabel = rootView.findViewById(R.id.txt_vmos_label);

        contentAccessedText = rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedText = rootView.findViewById(R.id.txt_playback_aborted);
        statusCodeText = rootView.findViewById(R.id.txt_status_code);

        startStopButton = rootView.findViewById(R.id.btn_start_stop);
        // The button's text is the state: Start begins a test only when isLocationEnabled() is
        // true, and otherwise a toast is shown; Stop cancels through the binder.
        startStopButton.setOnClickListener(view -> {
            String currentButtonText = startStopButton.getText().toString();
            if (currentButtonText.equals(getString(R.string.start))) {
                if (isLocationEnabled()) {
                    // The label flips to Stop before binding, so a second tap takes the Stop
                    // branch.
                    setButtonState(startStopButton, getString(R.string.stop), true);
                    startTest();
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (currentButtonText.equals(getString(R.string.stop))) {
                    // Before the service connects there is no binder, so a Stop tap does nothing
                    // and the label stays Stop.
                    if (netflixBinder != null){
                        setButtonState(startStopButton, getString(R.string.start), true);
                        netflixBinder.cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
                    }
                }
            }

        });

        errorRecyclerView = rootView.findViewById(R.id.error_recycle_view);
        errorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list must exist before the adapter is built; refreshResultItems then fills it and
        // sets the button.
        resultItems = new ArrayList<>();
        refreshResultItems();
        resultAdapter = new CheckReportAdapter(resultItems,getContext());
        errorRecyclerView.setAdapter(resultAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshed before the checklist is rebuilt below.
        CustomAccessibilityService.refreshState();

        super.onResume();
        refreshResultItems();
        // The adapter holds the same list object, so notifying it after the refill is enough.
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * status must be a TestRecord or the cast throws ClassCastException; all rows are written only
     * when getDataSet is non-null.
     */
    public void showResults (Object status){
        TestRecord testRecord = (TestRecord) status;
        DataSet resultDataSet = testRecord.getDataSet();

        if (resultDataSet != null) {
            videoIdText.setText(videoId);
            // Each duration goes through TimeFormatter.formatDuration.
            videoStartTimeText.setText(TimeFormatter.formatDuration(resultDataSet.getStartTime()));
            prebufferTimeText.setText(TimeFormatter.formatDuration(resultDataSet.getPrebufferTime()));
            totalRebufferTimeText.setText(TimeFormatter.formatDuration(resultDataSet.getTotalRebufferTime()));
            rebufferCountText.setText(resultDataSet.getNoRebuffer() + "");
            // Three decimals each: a stall ratio of 1.23456 shows as "1.235%" and a freeze rate of
            // 0.5 as "0.500 (#/min)"; String.format uses the default locale, so the separator may
            // be a comma.
            stallRatioText.setText(String.format("%.3f", resultDataSet.getVideoStallTimeRatio()) + "%");
            freezeRateText.setText(String.format("%.3f", resultDataSet.getVideoFreezeEventRate()) + " (#/min)");

            // Codec, bitrate, resolution and VMOS rows are hidden for every result.
            videoCodecs.setVisibility(View.GONE);
            videoCodecsLabel.setVisibility(View.GONE);
            audioCodecs.setVisibility(View.GONE);
            audioCodecsLabel.setVisibility(View.GONE);
            bitrateText.setVisibility(View.GONE);
            bitrateLabel.setVisibility(View.GONE);
            avgVideoRestText.setVisibility(View.GONE);
            avgVideoRestLabel.setVisibility(View.GONE);

            vmosText.setVisibility(View.GONE);
            vmosLabel.setVisibility(View.GONE);

            contentAccessedText.setText(String.valueOf(resultDataSet.isContentAccessedValue()));
            playbackAbortedText.setText(String.valueOf(resultDataSet.isPlaybackAborted()));
            // The numeric status code is turned into display text by StatusCode using the
            // application context.
            statusCodeText.setText(StatusCode.getStatusCodeStringRepresentation(getContext().getApplicationContext(), testRecord.getStatusCode()));
        }
    }

    /**
     * Shows a dialog while installing; both finished outcomes close it and rebuild the checklist,
     * since the install may change which checks pass.
     */
    @Override
    public void onInstallSessionUpdated(InstallSessionState state) {
        if (state.getStatus().equals(InstallState.INSTALLING)){

            if(installDialog==null){
                installDialog = new ProgressDialog(getContext());
                installDialog.setTitle("Installing...");
                installDialog.setMessage("Please wait.");
                // Indeterminate and not cancelable, so it blocks the screen until an install
                // outcome dismisses it.
                installDialog.setIndeterminate(true);
                installDialog.setCancelable(false);
            }
            installDialog.show();
        }else if (state.getStatus() == InstallState.INSTALLATION_SUCCEED){
            if(installDialog != null){
                installDialog.dismiss();
            }
            refreshResultItems();
            resultAdapter.notifyDataSetChanged();
        }else if (state.getStatus() == InstallState.INSTALLATION_FAILED){
            if(installDialog != null){
                installDialog.dismiss();
            }
            refreshResultItems();
            resultAdapter.notifyDataSetChanged();
        }
        Log.d(NETFLIX_TAG, state.toString());
    }

    private class NetflixServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bound service must return a NetflixTestBinder; the callback is set before
            // startWaiting so events from the start of the wait reach this fragment.
            netflixBinder = (NetflixService.NetflixTestBinder) service;
            netflixBinder.setCallback(NetflixFragment.this);
            netflixBinder.startWaiting();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg) {
            // Dropping the binder lets the next Start bind again.
            netflixBinder = null;
        }
    }

}
