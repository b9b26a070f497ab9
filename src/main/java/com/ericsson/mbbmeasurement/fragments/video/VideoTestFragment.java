/*
 * Runs one video playback measurement from a start/stop button and shows its results in this
 * fragment's views. Pressing start shows the player and binds FacebookService with a MediaAction
 * built from the application config. When the connection arrives, the binder gets this fragment as
 * its callback plus every result view, then starts waiting. Measurement callbacks write the status
 * code, hide the player, reset the button to start and unbind. A broadcast receiver registered in
 * onCreateView and unregistered in onDestroy restyles the button when a notification status
 * changes.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ericsson.android.network.common.model.BaseMeasurement;
import com.ericsson.android.network.common.model.TestRecord;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;
import com.ericsson.mbbmeasurement.service.FacebookService;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.ButtonStyler;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;

import app.playback.metrics.AppUtils;
import app.playback.metrics.UrlParser;

/**
 * Serves both as the back handler ThreeTabsFragment reaches through getChildHandler and as the
 * listener the service binder calls with measurement events.
 */
public class VideoTestFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, MeasurementListener {
    /**
     * Holds only the latest object from onMeasurementUpdated; onMeasurementStarted reads its
     * status code, so an update must arrive before that call or it dereferences null.
     */
    private BaseMeasurement testResult;
    private View rootView;
    private LoadingDialog progressDialog;

    // service resources
    private TestCampaignViewBinder testBinder;
    /**
     * Created on first bind and reused by later binds until unbindTestService sets it to null, so
     * each bind-unbind cycle uses one connection object.
     */
    private TestServiceConnection serviceConnection;

    // result data
    private TextView avgVideoRestView;
    private TextView transportProtocolView;
    private TextView playbackAbortedView;
    private TextView contentAccessedView;
    private TextView vmosView;
    private TextView videoHostView;
    private TextView audioCodecsView;
    private TextView videoCodecsView;
    private TextView avgBandwidthBitrateView;
    private TextView prebufferTimeView;
    private TextView totalRebuffTimeView;
    private TextView videoStartTimeView;
    private TextView numOfRebuffView;
    private TextView statusCodeView;
    private Button startStopButton;
    private TextView stallTimeRatioView;
    private TextView freezeEventRateView;
    private String videoUrl;
    private String videoId;
    private StatusChangeReceiver statusReceiver;
    private PlayerView playerView;
    private LineChart chartView;
    private TextView bandwidthBitrateView;
    private TextView droppedFramesView;
    private TextView videoIdView;
    private LinearLayout finalParametersLayout;
    private ImageView videoPlaceholder;

    private boolean testStarted = false;

    public static VideoTestFragment newInstance() {
        return new VideoTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(layoutInflater, container, bundle);
        rootView = layoutInflater.inflate(R.layout.general_video_ott_fragment, container, false);
        setHasOptionsMenu(true);
        statusCodeView = rootView.findViewById(R.id.res_status_code);
        numOfRebuffView = rootView.findViewById(R.id.res_num_of_rebuff);
        videoStartTimeView = rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeView = rootView.findViewById(R.id.res_prebuffer_time);
        totalRebuffTimeView = rootView.findViewById(R.id.res_total_rebuff_time);
        finalParametersLayout = rootView.findViewById(R.id.video_final_parameters_layout);
        playerView = rootView.findViewById(R.id.exoplayer_view);
        chartView = rootView.findViewById(R.id.chart_video);
        bandwidthBitrateView = rootView.findViewById(R.id.bandwidth_bitrate);
        avgBandwidthBitrateView = rootView.findViewById(R.id.res_avg_bandwidth_bitrate);
        stallTimeRatioView = rootView.findViewById(R.id.res_video_stall_time_ratio);
        freezeEventRateView = rootView.findViewById(R.id.res_video_freeze_event_rate);
        videoIdView = rootView.findViewById(R.id.video_id);
        droppedFramesView = rootView.findViewById(R.id.video_dropped_frames);
        videoCodecsView = rootView.findViewById(R.id.video_codecs);
        audioCodecsView = rootView.findViewById(R.id.audio_codecs);
        videoHostView = rootView.findViewById(R.id.video_host);
        vmosView = rootView.findViewById(R.id.txt_vmos);
        contentAccessedView = rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedView = rootView.findViewById(R.id.txt_playback_aborted);
        transportProtocolView = rootView.findViewById(R.id.txt_transport_protocol);
        avgVideoRestView = rootView.findViewById(R.id.txt_avg_video_rest);
        rootView.findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_content_accessed).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_playback_aborted).setVisibility(View.VISIBLE);
        videoPlaceholder = rootView.findViewById(R.id.video_placeholder);
        startStopButton = rootView.findViewById(R.id.btn_start_stop);
        // The button's label is the test state: the start text begins a test, the stop text
        // cancels it, and any other label makes a tap do nothing.
        startStopButton.setOnClickListener(v -> {
            String title = startStopButton.getText().toString();
            if (title.equals(getString(R.string.start))) {
                // On failure a short toast is shown, but only while the fragment still has a
                // context, since getString alone would not guard against detachment.
                if (isLocationEnabled()) {
                    progressDialog.showLoading(getActivity());
                    AppUtils.hideKeyboard(getView());
                    finalParametersLayout.setVisibility(View.GONE);
                    // The label turns to stop before the service connects, so a stop tap in that
                    // gap reaches cancelTest while testBinder is still null and has no effect.
                    setButtonState(startStopButton, getString(R.string.stop), true);
                    startTest();
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (title.equals(getString(R.string.stop))) {
                cancelTest(StatusCode.TEST_ABORTED_BY_USER);
            }
        });

        // The receiver is registered on the activity rather than the fragment, so it keeps
        // receiving until onDestroy unregisters it.
        statusReceiver = new StatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("StatusOfEricssonNotificationCHanged");
        getActivity().registerReceiver(statusReceiver, intentFilter);

        // The style depends on the static ericssonNotificationActive flag as read at this moment;
        // later changes arrive through StatusChangeReceiver.
        startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
        testStarted = false;
        showPlayer(false);
        // Created after the click listener is set, which is fine because the listener only reads
        // progressDialog when tapped.
        progressDialog = new LoadingDialog();
        finalParametersLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no restyle runs during teardown, then cancels while the binder is
        // still held, since unbindTestService drops it.
        getActivity().unregisterReceiver(statusReceiver);
        cancelTest(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        unbindTestService();
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Cancel the running test with the given status code.
     */
    private void cancelTest(StatusCode statusCode) {
        // A null binder means the service has not connected yet or was already unbound, so
        // cancelling is then a no-op.
        if (testBinder != null) {
            testBinder.cancelTimeout(statusCode);
        }
    }

    private void bindTestService() {
        // Skips binding while a binder is held; before the connection callback fires, testBinder
        // is still null.
        if (testBinder == null) {
            try {
                Intent intent = new Intent(getContext(), FacebookService.class);
                // Each setting is read again from the application object, which must be a
                // MyApplication or the cast throws into the catch below.
                videoId = UrlParser.extractFacebookVideoId(((MyApplication) getActivity().getApplication()).getAppConfig().isLocationEnabled());
                videoUrl = "https://www.facebook.com/video/video.php?v=" + videoId;
                MediaAction mediaAction = new MediaAction("facebook", videoUrl, false, false);
                mediaAction.setActionName("MediaAction");
                mediaAction.setVideoTrack(((MyApplication) getActivity().getApplication()).getAppConfig().getNetworkOperator());
                mediaAction.setAudioTrack(((MyApplication) getActivity().getApplication()).getAppConfig().getSessionKey());
                mediaAction.setAdaptivePlayback(((MyApplication) getActivity().getApplication()).getAppConfig().isMetered());
                intent.putExtra("TEST_CAMPAIGN_ACTION", mediaAction);
                // BIND_AUTO_CREATE starts the service if needed; the ternary creates the
                // connection only on first use and stores it for unbinding.
                getContext().bindService(intent, serviceConnection == null ? (serviceConnection = new TestServiceConnection()) : serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Any failure while building the action or binding is only printed, so no callback
                // follows and the UI keeps the player shown and the stop label.
                e.printStackTrace();
            }
        }
    }

    private void unbindTestService() {
        if (testBinder != null) {
            // Clears the callback before dropping the reference so the service stops calling into
            // this fragment.
            testBinder.clearCallback();
            testBinder = null;
        }
        if (serviceConnection != null) {
            try {
                // Android throws IllegalArgumentException when the connection is not bound, for
                // example when binding never succeeded; the catch absorbs that.
                getContext().unbindService(serviceConnection);
            } catch (Exception e) {
                //Service not bound
            }
            serviceConnection = null;
        }
    }

    @Override public void onMeasurementCompleted(Object result) {
        dismissProgress();
    }

    @Override public void onMeasurementUpdated(Object result) {
        // The cast requires the service to pass a BaseMeasurement; the value is only stored here
        // and shown later.
        testResult = (BaseMeasurement) result;
    }

    @Override public void onMeasurementFailed(Object result) {
        unbindTestService();
        showPlayer(false);
        setButtonState(startStopButton, getString(R.string.start), true);
        // Here the result itself must be a TestRecord, and its status code is shown instead of the
        // stored testResult.
        statusCodeView.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), ((TestRecord) result).getStatusCode()));
    }

    @Override public void onMeasurementReset() {
        unbindTestService();
    }

    @Override
    public boolean canHandleBack() {
        // Always claims the back press after cancelling with USER_INTERACTION, so
        // ThreeTabsFragment's OR over its children is true whenever this tab is among them, and
        // its forwarded handleBack does nothing here.
        cancelTest(StatusCode.USER_INTERACTION);
        return true;
    }

    /**
     * Dismiss active progress dialog
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissLoading();
        }
    }

    public void startTest() {
        showPlayer(true);
        bindTestService();
    }

    @Override
    public void onMeasurementStarted() {
        // Shows the status of the last update, then tears down the same way as onMeasurementFailed
        // and also dismisses the loading dialog.
        statusCodeView.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), testResult.getStatusCode()));
        unbindTestService();
        showPlayer(false);
        setButtonState(startStopButton, getString(R.string.start), true);
        dismissProgress();
    }

    private void showPlayer(boolean show) {
        // Showing swaps the placeholder for the player; hiding removes the player and reveals the
        // results layout, leaving the placeholder gone.
        if (show) {
            playerView.setVisibility(View.VISIBLE);
            videoPlaceholder.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            finalParametersLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleBack() {
        // Do nothing
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    private class TestServiceConnection implements ServiceConnection {
        @Override public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service must return a TestCampaignViewBinder from onBind, or this cast throws.
            testBinder = (TestCampaignViewBinder) binder;
            // The callback and views are attached before startWaiting so the binder has somewhere
            // to deliver events and draw results once it begins.
            testBinder.setCallback(VideoTestFragment.this);

            testBinder.bindPlaybackViews(playerView, null, chartView, bandwidthBitrateView, videoIdView, droppedFramesView,
                    videoCodecsView, audioCodecsView, videoHostView);
            testBinder.bindTextViews(prebufferTimeView, numOfRebuffView, videoStartTimeView, totalRebuffTimeView,
                    avgBandwidthBitrateView, stallTimeRatioView, freezeEventRateView, vmosView, contentAccessedView,
                    playbackAbortedView, transportProtocolView, avgVideoRestView);
            testBinder.startWaiting();
        }

        @Override public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service connection is lost unexpectedly; clearing
            // the binder makes cancelTest a no-op while the connection stays stored for unbinding.
            testBinder = null;
        }
    }

    public class StatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // If the layout lacks the start button, the broadcast is ignored.
            if (rootView.findViewById(R.id.btn_start_stop) == null) {
                return;
            } else {
                // Forces a redraw, then restyles from the current static notification flag so the
                // button reflects the broadcast's new status.
                rootView.findViewById(R.id.btn_start_stop).invalidate();
                startStopButton = ButtonStyler.styleButton((Button) startStopButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
            }

        }
    }

}
