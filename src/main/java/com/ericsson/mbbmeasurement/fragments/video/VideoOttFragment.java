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

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;
import com.ericsson.mbbmeasurement.service.EricssonVideoService;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.util.ButtonStyler;
import com.ericsson.mbbmeasurement.util.ServerConfigs;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;
import app.playback.metrics.AppUtils;
import net.telephony.NetworkUtils;

/**
 * Video fragment for a start/stop measurement
 * Provides video measurement functionality
 */
public class VideoOttFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, MeasurementListener {
    private Button startStopButton;
    private PlaybackStatusReceiver statusReceiver;
    private ImageView placeholderView;
    private TestCampaignViewBinder playbackService;
    private PlaybackServiceConnection serviceConnection;
    private PlayerView videoPlayerView;
    private View rootView;
    private LinearLayout finalParamsLayout;
    private String videoUrl;
    // Result parameters
    private TextView rebufferCountView, avgVideoRestView, videoStartTimeView, prebufferTimeView,
            totalRebufferTimeView, avgBandwidthBitrateView, stallTimeRatioView,
            freezeEventRateView, videoIdView, droppedFramesView, videoCodecsView, audioCodecsView,
            bandwidthBitrateView, videoHostView, contentAccessedView,
            transportProtocolView, playbackAbortedView;
    private LineChart chartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.general_video_ott_fragment, container, false);
        setHasOptionsMenu(true);

        // Initialize result views
        rebufferCountView = rootView.findViewById(R.id.res_num_of_rebuff);
        videoStartTimeView = rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeView = rootView.findViewById(R.id.res_prebuffer_time);
        totalRebufferTimeView = rootView.findViewById(R.id.res_total_rebuff_time);
        finalParamsLayout = rootView.findViewById(R.id.video_final_parameters_layout);
        videoPlayerView = rootView.findViewById(R.id.exoplayer_view);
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
        contentAccessedView = rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedView = rootView.findViewById(R.id.txt_playback_aborted);
        transportProtocolView = rootView.findViewById(R.id.txt_transport_protocol);
        avgVideoRestView = rootView.findViewById(R.id.txt_avg_video_rest);
        rootView.findViewById(R.id.ll_content_accessed).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_playback_aborted).setVisibility(View.VISIBLE);
        // Initialize start/stop button and its listener
        startStopButton = rootView.findViewById(R.id.btn_start_stop);
        startStopButton.setOnClickListener(view -> {
            String btnText = startStopButton.getText().toString();
            if (btnText.equals(getString(R.string.start))) {
                // Start action
                if (isLocationEnabled()) {
                    AppUtils.hideKeyboard(getView());
                    finalParamsLayout.setVisibility(View.GONE);
                    setButtonState(startStopButton, getString(R.string.stop), true);
                    showVideo();
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (btnText.equals(getString(R.string.stop))) {
                // Stop action
                stopPlayback();
            }
        });
        // Initialize placeholder image and set default mode
        placeholderView = rootView.findViewById(R.id.video_placeholder);
        setVideoVisible(false);
        finalParamsLayout.setVisibility(View.GONE);
        statusReceiver = new PlaybackStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("StatusOfEricssonNotificationCHanged");
        getActivity().registerReceiver(statusReceiver, filter);
        boolean nState = NotificationListenerForStartButton.ericssonNotificationActive;
        startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(), nState);
        return rootView;
    }

    @Override
    public void onMeasurementCompleted(Object object) {}

    @Override
    public void onMeasurementUpdated(Object result) {
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(statusReceiver);
        stopPlayback();
        releasePlayback();
        super.onDestroy();
    }

    /**
     * Binds the video service to start the playback measurement
     */
    private void startPlayback() {
        if (playbackService == null) {
            try {
                Intent playbackIntent = new Intent(getContext(), EricssonVideoService.class);
                AppSettings appSettings = ((MyApplication) getContext().getApplicationContext()).getAppConfig();
                String vur;
                vur = appSettings.getPreferredNetwork();

                if (!vur.isEmpty()) {
                    String[] url = vur.split("\u0001\u0007\u001d\u0007\u0001");
                    videoUrl = "http://" + url[0] + "/video/Ericsson_Networked_Society.mp4";
                } else {
                    videoUrl = ServerConfigs.loadFtpServer(NetworkUtils.getMcc(getContext()), getContext()).getUrl().replace("ftp://", "http://") + "/video/Ericsson_Networked_Society.mp4";
                }
                TestCampaignActionConfiguration mediaActionConfig = new MediaAction("ericsson", videoUrl, false, false);
                mediaActionConfig.setActionName("MediaAction");
                playbackIntent.putExtra("TEST_CAMPAIGN_ACTION", mediaActionConfig);
                getContext().bindService(playbackIntent, serviceConnection == null ? (serviceConnection = new PlaybackServiceConnection()) : serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
                setVideoVisible(false);
                setButtonState(startStopButton, getString(R.string.start), true);
            }
        }
    }

    public static VideoOttFragment newInstance() {
        return new VideoOttFragment();
    }

    /**
     * Stops the running playback
     */
    private void stopPlayback() {
        if (playbackService != null) {
            playbackService.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Clears the playback service references and unbinds it
     */
    private void releasePlayback() {
        if (playbackService != null) {
            playbackService.clearCallback();
            playbackService = null;
        }
        if (serviceConnection != null) {
            try {
                getContext().unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            serviceConnection = null;
        }
    }

    @Override
    public void onMeasurementFailed(Object result) {
        releasePlayback();
        setVideoVisible(false);
        setButtonState(startStopButton, getString(R.string.start), true);
    }

    @Override
    public void onMeasurementReset() {
        releasePlayback();
    }

    @Override
    public boolean canHandleBack() {
        stopPlayback();
        return true;
    }

    @Override
    public void handleBack() {

    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public void onMeasurementStarted() {
        releasePlayback();
        setVideoVisible(false);
        setButtonState(startStopButton, getString(R.string.start), true);
    }

    public void showVideo() {
        setVideoVisible(true);
        startPlayback();
    }

    /**
     * Changes placeholder/player's visibility
     *
     * @param isVisible TRUE if to show player
     */
    private void setVideoVisible(boolean isVisible) {
        if (isVisible) {
            videoPlayerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            videoPlayerView.setVisibility(View.GONE);
            finalParamsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles service connection and data binding
     */
    private class PlaybackServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = (TestCampaignViewBinder) service;
            playbackService.setCallback(VideoOttFragment.this);
            playbackService.bindPlaybackViews(videoPlayerView, null, chartView, bandwidthBitrateView, videoIdView, droppedFramesView, videoCodecsView, audioCodecsView, videoHostView);
            playbackService.bindTextViews(prebufferTimeView, rebufferCountView, videoStartTimeView, totalRebufferTimeView, avgBandwidthBitrateView, stallTimeRatioView, freezeEventRateView, null, contentAccessedView, playbackAbortedView, transportProtocolView, avgVideoRestView);
            playbackService.startWaiting();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    }

    public class PlaybackStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intentReceived) {
            if (rootView.findViewById(R.id.btn_start_stop) != null) {
                rootView.findViewById(R.id.btn_start_stop).invalidate();
                startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
            }
        }
    }
}
