/*
 * Runs one video playback measurement and shows its live and final metrics. The start button calls
 * startTest, which binds YoutubeService with a MediaAction built from AppSettings. When the binder
 * arrives, PlayerServiceConnection stores it as mediaController, registers this fragment as the
 * MeasurementListener, hands over the player, chart and text views, and calls startWaiting.
 * Results then come back through the listener methods, which restore the button and call
 * releasePlayer. Binding, cancelling and releasing share mediaController and playerConnection, and
 * a broadcast receiver restyles the start button when the notification status changes.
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
import android.util.Log;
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
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.service.YoutubeService;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignViewBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.util.ButtonStyler;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;

import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;

import app.playback.metrics.AppUtils;
import app.playback.metrics.UrlParser;

public class YoutubeVideoFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, MeasurementListener {


    private PlayerView playerView;
    private PlayerServiceConnection playerConnection;
    private ImageView placeholderImage;

    private TextView bitrateText;
    private TextView avgBitrateText;
    private TextView videoIdText;
    private TextView droppedFramesText;
    private TextView videoCodecsText;
    private TextView audioCodecsText;
    private TextView videoHostText;

    private TextView statusCodeText;
    private TextView rebufferCountText;
    private TextView videoStartTimeText;
    private TextView prebufferTimeText;
    private TextView totalRebufferTimeText;
    private TextView stallTimeRatioText;
    private TextView freezeRateText;
    private TextView vmosText;
    private TextView contentAccessedText;
    private TextView playbackAbortedText;
    private TextView transportProtocolText;
    private TextView avgVideoRestText;

    private LinearLayout finalParametersLayout;

    private LoadingDialog resultsView;

    private TestCampaignViewBinder mediaController;
    private View rootView;
    private LineChart chartView;
    private Button startStopButton;
    private StatusReceiver statusReceiver;
    /**
     * Only ever assigned false in the shown code; showPlayerView receives it once to hide the
     * player at creation.
     */
    private boolean isPlaying = false;

    /**
     * Latest measurement from onMeasurementUpdated. onMeasurementStarted reads its status code, so
     * an update must arrive before that call.
     */
    private BaseMeasurement networkModel;
    /**
     * Both are derived in startPlayback from the stored setting; youtubeUrl is the
     * youtube_url_prefix string followed by videoId.
     */
    private String videoId;
    private String youtubeUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.general_video_ott_fragment, container, false);
        setHasOptionsMenu(true);

        statusCodeText = (TextView) rootView.findViewById(R.id.res_status_code);
        rebufferCountText = (TextView) rootView.findViewById(R.id.res_num_of_rebuff);
        videoStartTimeText = (TextView) rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeText = (TextView) rootView.findViewById(R.id.res_prebuffer_time);
        totalRebufferTimeText = (TextView) rootView.findViewById(R.id.res_total_rebuff_time);

        finalParametersLayout = (LinearLayout) rootView.findViewById(R.id.video_final_parameters_layout);

        playerView = (PlayerView) rootView.findViewById(R.id.exoplayer_view);
        chartView = (LineChart) rootView.findViewById(R.id.chart_video);

        bitrateText = (TextView) rootView.findViewById(R.id.bandwidth_bitrate);
        avgBitrateText = (TextView) rootView.findViewById(R.id.res_avg_bandwidth_bitrate);
        stallTimeRatioText = (TextView) rootView.findViewById(R.id.res_video_stall_time_ratio);
        freezeRateText = (TextView) rootView.findViewById(R.id.res_video_freeze_event_rate);
        videoIdText = (TextView) rootView.findViewById(R.id.video_id);
        droppedFramesText = (TextView) rootView.findViewById(R.id.video_dropped_frames);
        videoCodecsText = (TextView) rootView.findViewById(R.id.video_codecs);
        audioCodecsText = (TextView) rootView.findViewById(R.id.audio_codecs);
        videoHostText = (TextView) rootView.findViewById(R.id.video_host);

        placeholderImage = (ImageView) rootView.findViewById(R.id.video_placeholder);

        vmosText = (TextView) rootView.findViewById(R.id.txt_vmos);
        contentAccessedText = (TextView) rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedText = (TextView) rootView.findViewById(R.id.txt_playback_aborted);
        transportProtocolText = (TextView) rootView.findViewById(R.id.txt_transport_protocol);
        avgVideoRestText = (TextView) rootView.findViewById(R.id.txt_avg_video_rest);

        rootView.findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_content_accessed).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_playback_aborted).setVisibility(View.VISIBLE);

        startStopButton = (Button) rootView.findViewById(R.id.btn_start_stop);
        // The action depends on the button's current label. The start label begins a run only when
        // isLocationEnabled returns true; otherwise a toast is shown if the fragment still has a
        // context. The stop label cancels with TEST_ABORTED_BY_USER, and any other label does
        // nothing.
        startStopButton.setOnClickListener(view -> {
            String text = startStopButton.getText().toString();
            if (text.equals(getString(R.string.start))) {
                if (isLocationEnabled()) {
                    resultsView.showLoading(getActivity());
                    AppUtils.hideKeyboard(getView());
                    finalParametersLayout.setVisibility(View.GONE);
                    // The label switches to stop before binding starts, so a second tap cancels
                    // instead of binding again.
                    setButtonState(startStopButton, getString(R.string.stop), true);
                    startTest();
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
            } else if (text.equals(getString(R.string.stop))) {
                cancelTest(StatusCode.TEST_ABORTED_BY_USER);
            }
        });

        // Registered on the activity here and unregistered in onDestroy.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("StatusOfEricssonNotificationCHanged");
        getActivity().registerReceiver(statusReceiver, filter);
        startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(),
                NotificationListenerForStartButton.ericssonNotificationActive);

        isPlaying = false;
        showPlayerView(isPlaying);
        finalParametersLayout.setVisibility(View.GONE);

        // Created after the start listener is set, which is enough because it is first used on a
        // start tap.
        resultsView = new LoadingDialog();
        return rootView;
    }

    /**
     * cancelTest runs before releasePlayer because cancelling needs mediaController, which
     * releasePlayer clears.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(statusReceiver);
        hideProgress();
        cancelTest(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Does nothing when no service is bound, so onDestroy and every back check can call it at any
     * time.
     */
    private void cancelTest(StatusCode statusCode) {
        if (mediaController != null) {
            mediaController.cancelTimeout(statusCode);
        }
    }

    /**
     * Binds only when no controller is held, and reuses a connection object left from an earlier
     * bind. Any exception while reading settings or binding is printed and swallowed. The fragment
     * then stays unbound while the button still shows the stop label.
     */
    private void startPlayback() {
        if (mediaController == null) {
            try {
                Intent playerIntent = new Intent(getContext(), YoutubeService.class);
                videoId = UrlParser.extractYoutubeQuery(((MyApplication) getActivity().getApplication()).getAppConfig().getDeviceId());
                youtubeUrl = getString(R.string.youtube_url_prefix) + videoId;

                MediaAction youTubeAction = new MediaAction("youtube", youtubeUrl,
                        ((MyApplication) getActivity().getApplication()).getAppConfig().isTestMode(),
                        ((MyApplication) getActivity().getApplication()).getAppConfig().isProxyEnabled());
                youTubeAction.setVideoTrack(((MyApplication) getActivity().getApplication()).getAppConfig().getDeviceModel());
                youTubeAction.setAudioTrack(((MyApplication) getActivity().getApplication()).getAppConfig().getTimezone());
                youTubeAction.setActionName("MediaAction");

                playerIntent.putExtra("TEST_CAMPAIGN_ACTION", youTubeAction);
                // BIND_AUTO_CREATE creates the service if needed. The controller arrives only
                // later in onServiceConnected, so mediaController stays null until then.
                getContext().bindService(playerIntent,
                        playerConnection == null ? (playerConnection = new PlayerServiceConnection()) : playerConnection,
                        Context.BIND_AUTO_CREATE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static YoutubeVideoFragment newInstance() {
        return new YoutubeVideoFragment();
    }

    @Override
    public void handleBack() {
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    /**
     * Every back check cancels any running test with USER_INTERACTION before reporting that back
     * can be handled.
     */
    @Override
    public boolean canHandleBack() {
        cancelTest(StatusCode.USER_INTERACTION);
        return true;
    }

    /**
     * Clears the callback before unbinding. Both fields are nulled so the next startPlayback
     * binds afresh. An unbind failure is ignored.
     */
    private void releasePlayer() {
        if (mediaController != null) {
            mediaController.clearCallback();
            mediaController = null;
        }
        if (playerConnection != null) {
            try {
                getContext().unbindService(playerConnection);
            } catch (Exception ignored) {
                // the service may already be unbound
            }
            playerConnection = null;
        }
    }

    @Override
    public void onMeasurementCompleted(Object result) {
        hideProgress();
    }

    /**
     * Shows the status code from the last update, releases the service, hides the player, reveals
     * the final results, restores the start label and dismisses the loading dialog.
     */
    @Override
    public void onMeasurementStarted() {
        statusCodeText.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), networkModel.getStatusCode()));
        releasePlayer();
        showPlayerView(false);
        setButtonState(startStopButton, getString(R.string.start), true);
        hideProgress();
    }

    @Override
    public void onMeasurementUpdated(Object result) {
        networkModel = (BaseMeasurement) result;
    }

    /**
     * Expects a TestRecord. It resets the view and releases the service the same way as
     * onMeasurementStarted but leaves the loading dialog showing.
     */
    @Override
    public void onMeasurementFailed(Object result) {
        releasePlayer();
        showPlayerView(false);
        setButtonState(startStopButton, getString(R.string.start), true);
        statusCodeText.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), ((TestRecord) result).getStatusCode()));
    }

    @Override
    public void onMeasurementReset() {

    }

    /**
     * Does nothing until resultsView has been created at the end of onCreateView.
     */
    public void hideProgress() {
        if (resultsView != null) {
            resultsView.dismissLoading();
        }
    }

    public void startTest() {
        showPlayerView(true);
        startPlayback();
    }

    /**
     * true shows the player and hides the placeholder. false hides the player and reveals the
     * final results but does not bring the placeholder back, so after the first run the
     * placeholder stays hidden.
     */
    private void showPlayerView(boolean show) {
        if (show) {
            playerView.setVisibility(View.VISIBLE);
            placeholderImage.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            finalParametersLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Links the bound service to this fragment. The binder must be a TestCampaignViewBinder, or
     * the cast in onServiceConnected throws.
     */
    private class PlayerServiceConnection implements ServiceConnection {


        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mediaController = (TestCampaignViewBinder) binder;
            mediaController.setCallback(YoutubeVideoFragment.this);
            mediaController.bindPlaybackViews(playerView, null, chartView, bitrateText, videoIdText,
                    droppedFramesText, videoCodecsText, audioCodecsText, videoHostText);
            mediaController.bindTextViews(prebufferTimeText, rebufferCountText, videoStartTimeText,
                    totalRebufferTimeText, avgBitrateText, stallTimeRatioText, freezeRateText,
                    vmosText, contentAccessedText, playbackAbortedText, transportProtocolText, avgVideoRestText);
            // Called last, after the callback and every view have been handed to the controller.
            mediaController.startWaiting();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the controller is cleared. playerConnection is kept, so the next startPlayback
            // rebinds with the same object.
            mediaController = null;
        }
    }


    // Restyles the start button when the notification status changes
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startStopButton.invalidate();
            // styleButton returns the button to use, so the field is reassigned with its result.
            startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(),
                    NotificationListenerForStartButton.ericssonNotificationActive);
        }
    }

    /**
     * Shows a generic toast only while a context is available. It logs the cause's text, or an
     * empty string when there is no exception or no cause.
     */
    public void showError(Exception e) {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error_ocurred, Toast.LENGTH_LONG).show();
        }

        Log.e("showError", e != null && e.getCause() != null ? e.getCause().toString() : "");

    }
}
