/*
 * Runs a video playback measurement by binding to YoukuService with a MediaAction built from the
 * saved id and track, then shows live and final results in the bound views. Once the service
 * connects, its TestCampaignViewBinder receives this fragment as MeasurementListener along with
 * the player, chart and text views, and is told to start waiting. The toggle button's text holds
 * the state: Start shows the loading overlay and binds, and Stop cancels with a user-aborted
 * status. The failed and started callbacks restore Start, write a status code and unbind. A
 * broadcast receiver restyles the button when a notification status broadcast arrives.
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
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.service.YoukuService;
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
 * Youku test fragment
 */
public class YoukuTestFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, MeasurementListener {
    /**
     * videoId and videoUrl are rebuilt from AppSettings before each bind. selectedTrack is the
     * track key read on view creation and passed to the MediaAction.
     */
    private String videoId = "", videoUrl = "", selectedTrack;
    private TextView statusCodeText, startTimeText, prebufferTimeText, rebuffCountText, totalRebuffTimeText, bitrateText, videoIdText, droppedFramesText, videoCodecsText, audioCodecsText,
            videoHostText, vmosText, contentAccessedText, playbackAbortedText, transportProtocolText;
    private LinearLayout finalParamsLayout;
    private LoadingDialog loadingOverlay;
    private ImageView placeholderView;
    private PlayerView playerView;
    private LineChart chart;
    /**
     * Latest result from onMeasurementUpdated, which onMeasurementStarted reads for its status
     * code.
     */
    private BaseMeasurement networkResult;
    /**
     * Created on the first bind and reused after that. Unbinding sets it back to null, so the next
     * start makes a new one.
     */
    private CampaignServiceConnection serviceConnection;
    /**
     * Non-null only from service connection until unbind. startCampaignService binds only while
     * this is null, so a start during a connected test does nothing.
     */
    private TestCampaignViewBinder campaignBinder;
    private Button toggleButton;
    private TextView avgBitrateText, stallRatioText, freezeRateText,avgVideoRestText;
    private StatusReceiver statusReceiver;
    private View rootView;

    /**
     * CampaignServiceConnection
     */
    private class CampaignServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to TestCampaignViewBinder, so the service must return that type
            // from its bind.
            campaignBinder = (TestCampaignViewBinder) iBinder;
            campaignBinder.setCallback(YoukuTestFragment.this);

            campaignBinder.bindPlaybackViews(playerView, null, chart, bitrateText, videoIdText, droppedFramesText, videoCodecsText, audioCodecsText, videoHostText);
            campaignBinder.bindTextViews(prebufferTimeText, rebuffCountText, startTimeText, totalRebuffTimeText, avgBitrateText,stallRatioText,freezeRateText,
            vmosText, contentAccessedText, playbackAbortedText,
                    transportProtocolText,avgVideoRestText);//avgVideoRest passed

            campaignBinder.startWaiting();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the binder lets the next start bind again.
            campaignBinder = null;
        }
    }

    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The button is looked up in rootView and restyled with the current notification flag.
            // The check skips this when the layout has no such button.
            if(rootView.findViewById(R.id.btn_start_stop)!=null)
            {
                rootView.findViewById(R.id.btn_start_stop).invalidate();
                toggleButton = ButtonStyler.styleButton(toggleButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.general_video_ott_fragment, container, false);
        setHasOptionsMenu(true);

        videoId = ((MyApplication) getActivity().getApplication()).getAppConfig().getRegionCode();
        selectedTrack = ((MyApplication) getActivity().getApplication()).getAppConfig().getCountryCode();

        // startCampaignService rebuilds this URL from the id passed through
        // UrlParser.extractYoukuId, and that later value is the one sent to the service.
        videoUrl = "http://v.youku.com/v_show/id_" + videoId;
        loadingOverlay = new LoadingDialog();

        statusCodeText = (TextView) rootView.findViewById(R.id.res_status_code);
        rebuffCountText = (TextView) rootView.findViewById(R.id.res_num_of_rebuff);
        startTimeText = (TextView) rootView.findViewById(R.id.res_video_start_time);
        prebufferTimeText = (TextView) rootView.findViewById(R.id.res_prebuffer_time);
        totalRebuffTimeText = (TextView) rootView.findViewById(R.id.res_total_rebuff_time);
        finalParamsLayout = (LinearLayout) rootView.findViewById(R.id.video_final_parameters_layout);

        playerView = (PlayerView) rootView.findViewById(R.id.exoplayer_view);
        chart = (LineChart) rootView.findViewById(R.id.chart_video);
        bitrateText = (TextView) rootView.findViewById(R.id.bandwidth_bitrate);

        avgBitrateText = (TextView)rootView.findViewById(R.id.res_avg_bandwidth_bitrate);
        stallRatioText = (TextView)rootView.findViewById(R.id.res_video_stall_time_ratio);
        freezeRateText = (TextView)rootView.findViewById(R.id.res_video_freeze_event_rate);

        videoIdText = (TextView) rootView.findViewById(R.id.video_id);
        droppedFramesText = (TextView) rootView.findViewById(R.id.video_dropped_frames);
        videoCodecsText = (TextView) rootView.findViewById(R.id.video_codecs);

        audioCodecsText = (TextView) rootView.findViewById(R.id.audio_codecs);
        videoHostText = (TextView) rootView.findViewById(R.id.video_host);
        // video result fields: VMOS, content accessed, playback aborted, transport protocol, avg video rest
        vmosText = rootView.findViewById(R.id.txt_vmos);
        contentAccessedText = rootView.findViewById(R.id.txt_content_accessed);
        playbackAbortedText = rootView.findViewById(R.id.txt_playback_aborted);
        transportProtocolText = rootView.findViewById(R.id.txt_transport_protocol);
        avgVideoRestText = rootView.findViewById(R.id.txt_avg_video_rest);





        // video result show vmos,content_accessed, playback_aborted
            rootView.findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_content_accessed).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_playback_aborted).setVisibility(View.VISIBLE);


        toggleButton = (Button) rootView.findViewById(R.id.btn_start_stop);
        // The button's own text is its state. The start string begins a test, the stop string
        // cancels one, and any other text does nothing.
        toggleButton.setOnClickListener(v -> {
            String buttonText = toggleButton.getText().toString();

            if (buttonText.equals(getString(R.string.start))) {

                // When the check fails, only a toast appears and the button keeps its start text.
                if (isLocationEnabled()) {
                    loadingOverlay.showLoading(getActivity());
                    AppUtils.hideKeyboard(getView());
                    finalParamsLayout.setVisibility(View.GONE);
                    // The button switches to stop before binding, so a second press cancels
                    // instead of starting again.
                    setButtonState(toggleButton, YoukuTestFragment.this.getString(R.string.stop), true);
                    startTest();
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
            } else if (buttonText.equals(getString(R.string.stop))) {
                stopCampaign(StatusCode.TEST_ABORTED_BY_USER);
            }
        });

        placeholderView = (ImageView)rootView.findViewById(R.id.video_placeholder);

        // Hiding the player shows the results block, and the later setVisibility(GONE) on
        // finalParamsLayout hides it again, so a fresh page shows neither.
        setPlayerVisible(false);

        statusReceiver = new StatusReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("StatusOfEricssonNotificationCHanged");
        // Paired with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(statusReceiver, intentFilter );
        // Styles the button once at creation. StatusReceiver repeats this when the notification
        // status broadcast arrives.
        toggleButton = ButtonStyler.styleButton(toggleButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);

        finalParamsLayout.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Showing the player hides the placeholder. Hiding the player shows the final results block
     * instead and leaves the placeholder as it was.
     */
    private void setPlayerVisible(boolean visible){
        if(visible) {
            playerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }else{
            playerView.setVisibility(View.GONE);
            finalParamsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleBack() {
        //empty interface implementation
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first, and any running test is cancelled while the binder still
        // exists. Only then is the binding dropped and the overlay closed.
        getActivity().unregisterReceiver(statusReceiver);
        stopCampaign(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        unbindCampaignService();
        hideLoading();
        super.onDestroy();
    }

    private void startCampaignService() {
        if (campaignBinder == null) {
            try {
                Intent intent = new Intent(getContext(), YoukuService.class);

                // Each start re-reads the saved value and extracts the id from it, so a value
                // changed on the config page takes effect on the next start.
                videoId = UrlParser.extractYoukuId(((MyApplication) getActivity().getApplication()).getAppConfig().getRegionCode());
                videoUrl = "http://v.youku.com/v_show/id_" + videoId;

                MediaAction mediaAction = new MediaAction("youku", videoUrl, false, false);
                mediaAction.setVideoTrack(selectedTrack);
                mediaAction.setActionName("MediaAction");

                intent.putExtra("TEST_CAMPAIGN_ACTION", mediaAction);

                // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
                // onServiceConnected.
                getContext().bindService(intent, serviceConnection == null ? (serviceConnection = new CampaignServiceConnection()) : serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Any exception while building the action or binding is printed, and no binding is
                // made.
                e.printStackTrace();
            }
        }
    }

    private void stopCampaign(StatusCode statusCode) {
        // Does nothing when no service is connected, so onDestroy and the back query can call it
        // at any time.
        if (campaignBinder != null) {
            campaignBinder.cancelTimeout(statusCode);
        }
    }

    public static YoukuTestFragment newInstance() {
        return new YoukuTestFragment();
    }

    private void unbindCampaignService() {
        if (campaignBinder != null) {
            // The callback is removed before the binder reference is dropped, so the service no
            // longer reports to this fragment.
            campaignBinder.clearCallback();
            campaignBinder = null;
        }

        if (serviceConnection != null) {
            try {
                getContext().unbindService(serviceConnection);
            } catch (Exception e) {
                // May already be unbound and that's ok
            }
            serviceConnection = null;
        }
    }

    @Override
    public void onMeasurementCompleted(Object result) {
        // Only the overlay is closed here. Button state and binding are left to the other
        // callbacks.
        hideLoading();
    }

    @Override
    public void onMeasurementUpdated(Object result) {
        networkResult = (BaseMeasurement) result;
    }

    @Override
    public void onMeasurementFailed(Object result) {
        // A failed test unbinds, hides the player, returns the button to start and shows the
        // record's status code. The result must be a TestRecord.
        unbindCampaignService();
        setPlayerVisible(false);

        setButtonState(toggleButton, YoukuTestFragment.this.getString(R.string.start), true);

        statusCodeText.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), ((TestRecord) result).getStatusCode()));
    }

    @Override
    public void onMeasurementReset() {
        unbindCampaignService();
    }

    @Override
    public boolean canHandleBack(){
        // Any back press cancels a running test with the user-interaction status, and the press is
        // always reported as handled.
        stopCampaign(StatusCode.USER_INTERACTION);
        return true;
    }

    public void hideLoading(){
        if(loadingOverlay != null){
            loadingOverlay.dismissLoading();
        }
    }

    public void startTest(){
        setPlayerVisible(true);
        startCampaignService();
    }

    @Override
    public void onMeasurementStarted() {
        // Reads networkResult from an earlier onMeasurementUpdated, so that update must arrive
        // first. The page then returns to its start state and unbinds.
        statusCodeText.setText(StatusCode.getStatusCodeStringRepresentation(getContext(), networkResult.getStatusCode()));
        unbindCampaignService();
        setPlayerVisible(false);
        setButtonState(toggleButton, YoukuTestFragment.this.getString(R.string.start), true);
        hideLoading();
    }
}
