/*
 * Runs an iQIYI video playback measurement and shows its results. Pressing start shows a loading
 * dialog, then binds IqiyiService with a MediaAction for the video page. When the connection
 * arrives, the binder gets this fragment as its listener plus every player, chart and text view to
 * fill, and startWaiting() is called. The playbackService and serviceConnection fields are shared
 * state: they are set between bind and releaseService(). Measurement callbacks release the binding
 * and restore the start state. A broadcast receiver restyles the button when the notification
 * status changes.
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

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;
import com.ericsson.mbbmeasurement.service.IqiyiService;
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

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IqiyiTestFragment extends ButtonStyleFragment implements MainPagerActivity.PagerCallback, MeasurementListener {

    /**
     * Starts as the app config's remote host value; startPlaybackService replaces it with the id
     * that UrlParser extracts.
     */
    private String videoId = "";
    private String videoUrl = "";
    /**
     * Read from the app config's log level value and passed to the MediaAction as its video track.
     */
    private String videoTrack;

    private Button startStopButton;
    private LoadingDialog progressDialog;
    private PlayerView playerView;
    private ImageView placeholderView;
    private LineChart chart;
    private TextView bandwidthBitrateText;
    private TextView rebuffCountText;
    private TextView videoStartTimeText;
    private TextView totalRebuffTimeText;
    private TextView avgBandwidthText;
    private TextView prebufferTimeText;
    private TextView freezeEventRateText;
    private TextView stallTimeRatioText;
    private TextView videoIdText;
    private TextView droppedFramesText;
    private TextView vmosText;
    private TextView contentAccessedText;
    private TextView playbackAbortedText;
    private TextView videoCodecsText;
    private TextView audioCodecsText;
    private TextView videoHostText;
    private TextView transportProtocolText;
    private TextView avgVideoRestText;

    private LinearLayout finalParametersLayout;
    private StatusReceiver statusReceiver;
    private View rootView;

    /**
     * Non-null only from onServiceConnected until releaseService or a disconnect; stopPlayback and
     * releaseService check it before use.
     */
    private TestCampaignViewBinder playbackService;
    /**
     * Created on the first bind and reused until releaseService unbinds it and sets it to null.
     */
    private PlaybackServiceConnection serviceConnection;

    /**
     * Anchored at the start: one character from the class "(vw)", an underscore, then lowercase
     * letters or digits. For example "v_ab12" matches but "ab12" does not.
     */
    private static final String URL_PATTERN = "^[(vw)]_[a-z\\d]+";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.general_video_ott_fragment, container, false);

        setHasOptionsMenu(true);
        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity.
        videoId = ((MyApplication)Objects.requireNonNull(getActivity()).getApplication()).getAppConfig().getRemoteHost();
        videoTrack = ((MyApplication) getActivity().getApplication()).getAppConfig().getLogLevel();

        progressDialog = new LoadingDialog();

        Pattern pattern = Pattern.compile(URL_PATTERN);
        Matcher matcher = pattern.matcher(videoId);

        // find() with the leading anchor accepts a matching prefix followed by anything. "v_ab12"
        // is used as the page name unchanged, while "ab12" gets "v_" in front;
        // startPlaybackService rebuilds videoUrl before binding.
        if(matcher.find()){
            videoUrl = "http://www.iqiyi.com/" + videoId + ".html";
        } else {
            videoUrl = "http://www.iqiyi.com/v_" + videoId + ".html";
        }

        rebuffCountText = rootView.findViewById(R.id.res_num_of_rebuff);
        videoStartTimeText = rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeText = rootView.findViewById(R.id.res_prebuffer_time);
        totalRebuffTimeText = rootView.findViewById(R.id.res_total_rebuff_time);
        finalParametersLayout = rootView.findViewById(R.id.video_final_parameters_layout);
        playerView = rootView.findViewById(R.id.exoplayer_view);

        chart = rootView.findViewById(R.id.chart_video);
        bandwidthBitrateText = rootView.findViewById(R.id.bandwidth_bitrate);
        avgBandwidthText = rootView .findViewById(R.id.res_avg_bandwidth_bitrate);
        stallTimeRatioText = rootView.findViewById(R.id.res_video_stall_time_ratio);
        freezeEventRateText = rootView.findViewById(R.id.res_video_freeze_event_rate);

        videoIdText = rootView.findViewById(R.id.video_id);
        droppedFramesText = rootView.findViewById(R.id.video_dropped_frames);
        videoCodecsText = rootView.findViewById(R.id.video_codecs);
        audioCodecsText = rootView.findViewById(R.id.audio_codecs);
        videoHostText = rootView.findViewById(R.id.video_host);

        vmosText = rootView.findViewById(R.id.txt_vmos);
        contentAccessedText = rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedText = rootView.findViewById(R.id.txt_playback_aborted);
        transportProtocolText = rootView.findViewById(R.id.txt_transport_protocol);
        avgVideoRestText = rootView.findViewById(R.id.txt_avg_video_rest);
        // These three result rows are made visible for this test.
        rootView.findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_content_accessed).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_playback_aborted).setVisibility(View.VISIBLE);

        startStopButton = rootView.findViewById(R.id.btn_start_stop);
        startStopButton.setOnClickListener((View v) -> {

            // The button label is the only start/stop state, so renaming the start or stop strings
            // changes which branch runs.
            String buttonState = startStopButton.getText().toString();
            if (buttonState.equals(getString(R.string.start))) {
                /*Start button*/
                    if (isLocationEnabled()) {
                        progressDialog.showLoading(getActivity());
                        AppUtils.hideKeyboard(getView());
                        finalParametersLayout.setVisibility(View.GONE);
                        // The label switches to stop before binding, so the next tap runs
                        // stopPlayback.
                        setButtonState(startStopButton, getString(R.string.stop), true);

                        startPlayback();
                    } else {
                        if (getContext() != null)
                            Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    }

            } else if (buttonState.equals(getString(R.string.stop))) {
                // Only asks the bound service to cancel; the button label is set back to start in
                // onMeasurementFailed or onMeasurementStarted, not here.
                stopPlayback();
            }

        });

        placeholderView = rootView.findViewById(R.id.video_placeholder);
        // Hiding the player also shows the final parameters layout, which is why the layout is
        // hidden again before returning.
        setPlayerVisible(false);

        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("StatusOfEricssonNotificationCHanged");
        // The action string must match the sender's exactly, including case; the receiver is
        // removed in onDestroy.
        getActivity().registerReceiver(statusReceiver, filter);

        // styleButton returns the button to use, so the field is reassigned with its result.
        startStopButton = ButtonStyler.styleButton(startStopButton, getActivity(),
                NotificationListenerForStartButton.ericssonNotificationActive);
        finalParametersLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops any running measurement before the dialog is dismissed; the service binding itself
        // is then released here too, so a pending bind does not outlive the fragment.
        getActivity().unregisterReceiver(statusReceiver);
        stopPlayback();
        releaseService();
        dismissDialog();

        super.onDestroy();
    }

    private void startPlaybackService() {
        // Skips the bind while a binder is already held, so repeated starts do not bind twice.
        if(playbackService == null) {
            try {
                Intent mediaIntent = new Intent(getContext(), IqiyiService.class);
                // Re-reads the configured value and extracts the id with UrlParser, so the URL
                // here does not depend on the regex branch in onCreateView.
                videoId = ((MyApplication)getActivity().getApplication()).getAppConfig().getRemoteHost();
                videoId = UrlParser.extractIqiyiId(videoId);
                videoUrl = "http://www.iqiyi.com/" + videoId + ".html";
                MediaAction mediaAction = new MediaAction("iqiyi", videoUrl, false, false);
                mediaAction.setVideoTrack(videoTrack);
                mediaAction.setActionName("MediaAction");
                // The action is attached to the bind intent under "TEST_CAMPAIGN_ACTION".
                mediaIntent.putExtra("TEST_CAMPAIGN_ACTION", mediaAction);
                // Reuses the stored connection or creates and stores a new one in the same
                // expression. BIND_AUTO_CREATE creates the service if it is not running.
                getContext().bindService(mediaIntent, (serviceConnection == null) ? serviceConnection = new PlaybackServiceConnection() : serviceConnection, Context.BIND_AUTO_CREATE);

            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class PlaybackServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the service's binder is a TestCampaignViewBinder; any other binder throws
            // ClassCastException.
            playbackService = (TestCampaignViewBinder)service;
            playbackService.setCallback(IqiyiTestFragment.this);
            playbackService.bindPlaybackViews(playerView, null, chart, bandwidthBitrateText, videoIdText, droppedFramesText,
                    videoCodecsText, audioCodecsText, videoHostText);
            playbackService.bindTextViews(prebufferTimeText, rebuffCountText, videoStartTimeText, totalRebuffTimeText,
                    avgBandwidthText, stallTimeRatioText, freezeEventRateText, vmosText, contentAccessedText, playbackAbortedText, transportProtocolText, avgVideoRestText);
            // Called after the callback and all views are bound, so the service has everything it
            // updates before waiting begins.
            playbackService.startWaiting();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on a normal unbind, so
            // only the reference is cleared.
            playbackService = null;
        }
    }

    public static IqiyiTestFragment newInstance() {

        return new IqiyiTestFragment();
    }

    private void stopPlayback() {
        if(playbackService != null) {
            // Does nothing when nothing is bound, so it is harmless to call from onDestroy or
            // canHandleBack.
            playbackService.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
    }

    private void releaseService() {
        if(playbackService != null) {
            // Detaches this fragment as the binder's callback before the reference is dropped.
            playbackService.clearCallback();
            playbackService = null;
        }
        if(serviceConnection != null) {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that, and a missing context, are ignored here so the field still gets cleared.
            try{ getContext().unbindService(serviceConnection); } catch(Exception e) { }
            serviceConnection = null;
        }
    }

    @Override
    public void onMeasurementUpdated(Object status) {

    }

    @Override
    public void onMeasurementCompleted(Object status) {
        // Completion only closes the loading dialog; the binding and button label stay as they
        // are.
        dismissDialog();
    }

    @Override
    public void onMeasurementFailed(Object status) {
        // Drops the binding and returns the screen to its start state, so the next tap starts a
        // fresh bind.
        releaseService();
        setPlayerVisible(false);
        setButtonState(startStopButton, getString(R.string.start), true);
    }

    @Override
    public void onMeasurementReset() {
        // A reset only drops the binding; the views keep their current state.
        releaseService();
    }

    @Override
    public void handleBack() {

    }


    @Override
    public boolean canHandleBack() {
        // Answering the back query also cancels any running measurement as a side effect.
        stopPlayback();
        return true;
    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        return this;
    }

    public void dismissDialog() {
        if (progressDialog != null)
            progressDialog.dismissLoading();
    }

    public void startPlayback() {
        /*Starts playback*/
        setPlayerVisible(true);
        startPlaybackService();
    }

    @Override
    public void onMeasurementStarted() {
        // Releases the binding and restores the start state as onMeasurementFailed does, and also
        // closes the loading dialog.
        releaseService();
        setPlayerVisible(false);
        setButtonState(startStopButton, getString(R.string.start), true);
        dismissDialog();
    }

    private void setPlayerVisible(boolean visible) {
        // Showing the player hides the placeholder; hiding the player shows the final parameters
        // but does not bring the placeholder back.
        if(visible) {
            playerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            finalParametersLayout.setVisibility(View.VISIBLE);
        }
    }

    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // Restyles only while the button is still found in the inflated view, using the static
            // notification flag read at broadcast time.
            if(rootView.findViewById(R.id.btn_start_stop)!=null) {
                rootView.findViewById(R.id.btn_start_stop).invalidate();
                startStopButton = ButtonStyler.styleButton((Button) startStopButton, (Context) getActivity(),
                        NotificationListenerForStartButton.ericssonNotificationActive);
            }
        }
    }
}
