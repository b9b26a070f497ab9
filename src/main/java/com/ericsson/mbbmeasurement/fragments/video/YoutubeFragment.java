/*
 * Runs a YouTube playback measurement in an embedded WebView. The toggle binds
 * YoutubeIframeService, and the returned WebViewComponent binder gets this fragment as
 * MeasurementListener plus the WebView before startWaiting. Turning the toggle off cancels through
 * the binder. The listener callbacks close the loading dialog, re-enable the toggle or unbind, and
 * on failure fill result rows from a YTResultModel on the UI thread. A broadcast receiver
 * registered in onCreateView and removed in onDestroy restyles the toggle when a notification
 * status broadcast arrives.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.app.Activity;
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import app.tree.FrameStats;

import com.ericsson.android.network.common.model.measurements.YTResultModel;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.service.YoutubeIframeService;
import com.ericsson.mbbmeasurement.testcampaign.WebViewComponent;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.util.ButtonStyler;
import com.ericsson.mbbmeasurement.view.LoadingDialog;

public class YoutubeFragment extends BaseMeasurementFragment
        implements MainPagerActivity.BackHandler, MeasurementListener {

    private WebView youtubeWebView;
    private ToggleButton playToggle;
    private LoadingDialog progressHelper;
    private View rootView;
    private ImageView placeholderImage;
    private LinearLayout finalParamsLayout;

    /**
     * Non-null only while bound; when it is set, bindYoutubeService skips binding and the toggle
     * listener skips the loading dialog.
     */
    private WebViewComponent youtubeBinder;
    private YoutubeServiceConnection youtubeConnection;
    /**
     * Set to this in onCreateView and returned by getChildHandler.
     */
    private MainPagerActivity.BackHandler pagerCallbacks;
    private Context activity;
    private StatusChangedReceiver statusReceiver;


    /**
     * Binds through the activity, and unbindYoutubeService unbinds through the activity as well;
     * both must use the same context, or unbindService throws IllegalArgumentException.
     */
    protected final void bindYoutubeService() {
        if (youtubeBinder == null) {
            Activity activity = getActivity();
            Intent i = new Intent(getActivity(), YoutubeIframeService.class);
            if (youtubeConnection == null) {
                youtubeConnection = new YoutubeServiceConnection();
            }
            activity.bindService(i, youtubeConnection,Context.BIND_AUTO_CREATE);
        }
    }

    public void dismissProgress() {
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }
    }

    /**
     * The callback is cleared before the binder is dropped so the service no longer calls this
     * fragment.
     */
    protected final void unbindYoutubeService() {
        if (youtubeBinder != null) {
            youtubeBinder.clearCallback();
            youtubeBinder = null;
        }
        if (youtubeConnection != null && getActivity() != null) {
            getActivity().unbindService(youtubeConnection);
            youtubeConnection = null;
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setListener(this);

        activity = getActivity();

        rootView = inflater.inflate(R.layout.youtube_extended_fragment, container, false);

        youtubeWebView = (WebView) rootView.findViewById(R.id.ytWebView);
        placeholderImage = (ImageView)rootView.findViewById(R.id.video_placeholder);
        finalParamsLayout = (LinearLayout)rootView.findViewById(R.id.video_final_parameters_layout);

        playToggle = (ToggleButton) rootView.findViewById(R.id.toggleButton);
        // Checking disables the toggle until onMeasurementStarted or onMeasurementCompleted
        // re-enables it; unchecking restores green, shows the final parameters panel and cancels
        // through the binder if one is bound.
        playToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                playToggle.setEnabled(false);
                playToggle.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Red));
                placeholderImage.setVisibility(View.GONE);
                finalParamsLayout.setVisibility(View.GONE);

                if (youtubeBinder == null) {
                    bindYoutubeService();
                    // progressHelper is only assigned at the end of onCreateView, so this branch
                    // relies on running after that.
                    progressHelper.showLoading(getActivity());
                }else{
                    // Already bound: the toggle is re-enabled at once and nothing new is started
                    // here.
                    playToggle.setEnabled(true);
                }
            } else {
                playToggle.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Green));
                finalParamsLayout.setVisibility(View.VISIBLE);
                if (youtubeBinder != null) {
                    // STATUS_CODE_NOT_IMPLEMENTED is the code passed on each cancel in this
                    // fragment.
                    youtubeBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
                }
            }
        });

        statusReceiver = new StatusChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches StatusChangedReceiver.
        intentFilter.addAction("StatusOfEricssonNotificationCHanged");
        getActivity().registerReceiver(statusReceiver,intentFilter);
        // styleToggleButton returns the toggle to keep, styled from the
        // NotificationListenerForStartButton.ericssonNotificationActive flag.
        playToggle = ButtonStyler.styleToggleButton(playToggle, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);

        setActionBarTitle(getString(R.string.youtube_iframe_item_title));
        progressHelper = new LoadingDialog();

        return rootView;
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return pagerCallbacks;
    }

    @Override
    protected void setListener(MainPagerActivity.BackHandler pagerCallbacks) {
        this.pagerCallbacks = pagerCallbacks;
    }


    @Override
    public void onDestroy() {
        Log.d("***YEXFRAG ", "destroyed.");
        dismissProgress();
        if (youtubeBinder != null) {
            youtubeBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
        unbindYoutubeService();
        getActivity().unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onMeasurementUpdated(Object status) {

    }

    @Override
    public void onMeasurementStarted() {
        // Ends the run without results: closes the dialog, re-enables the toggle and unbinds.
        Log.d("YouTube Extended", "action aborted");
        dismissProgress();
        playToggle.setEnabled(true);
        unbindYoutubeService();
    }

    @Override
    public void onMeasurementCompleted(Object status) {
        // Keeps the binding; only the dialog and the toggle are reset.
        dismissProgress();
        playToggle.setEnabled(true);
    }

    @Override
    public void onMeasurementFailed(Object status) {
        // Unbinds before showing results, so the setChecked(false) at the end of showResults finds
        // no binder and sends no cancel.
        Log.d("YouTube Extended", "action finished");
        unbindYoutubeService();
        showResults(status);
    }

    @Override
    public void onMeasurementReset() {
        Log.d("YouTube Extended", "action skipped");
        // Cancels with the same code as the other cancels in this fragment.
        youtubeBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }

    @Override
    public void handleBack() {

    }

    @Override
    public boolean canHandleBack() {
        // Unchecking fires the toggle listener's off branch when it was checked, so a back press
        // cancels a running test; true is always returned.
        playToggle.setChecked(false);
        return true;
    }

    /**
     * status must be a YTResultModel; the work is posted to the UI thread so the views are touched
     * there whatever thread calls this.
     */
    public void showResults(final Object status) {
        getActivity().runOnUiThread(() -> {
            YTResultModel ytr = (YTResultModel) status;

            TextView fmtText = rootView.findViewById(R.id.res_num_of_rebuff);
            fmtText.setText( ytr.getNumOfRebuffers()+"");

            fmtText = rootView.findViewById(R.id.res_total_rebuff_time);
            // Times are shown as raw numbers with " msec" appended, so 1500 becomes "1500 msec".
            fmtText.setText(ytr.getTotalRebufferTime() + " msec");

            fmtText = rootView.findViewById(R.id.res_prebuffer_time);
            fmtText.setText(ytr.getPrebufferTime() + " msec");

            fmtText = rootView.findViewById(R.id.txt_start_time);
            fmtText.setText(ytr.getVideoStartTime() + " msec");

            // A VMOS of exactly -1.0 is shown as "-"; any other value, such as 3.5, goes through
            // FrameStats.formatTwoDecimals.
            if (ytr.getVideoInfoModel().getVMOS() != -1.0F) {
                fmtText = rootView.findViewById(R.id.res_vmos);
                fmtText.setText(FrameStats.formatTwoDecimals(ytr.getVideoInfoModel().getVMOS()));
            } else {
                fmtText = rootView.findViewById(R.id.res_vmos);
                fmtText.setText("-");
            }

            fmtText = rootView.findViewById(R.id.res_content_accessed);
            fmtText.setText(String.valueOf(ytr.getVideoInfoModel().isContentAccessed()));

            fmtText = rootView.findViewById(R.id.res_playback_aborted);
            fmtText.setText(String.valueOf(ytr.getVideoInfoModel().isPlaybackAborted()));

            fmtText = rootView.findViewById(R.id.res_transport_protocol);
            fmtText.setText(ytr.getVideoInfoModel().getTransportProtocol());

            fmtText = rootView.findViewById(R.id.res_avg_video_res);
            fmtText.setText(ytr.getVideoInfoModel().getAverageVideoResolution() + " px");

            // Resetting the toggle runs its off branch, turning it green and showing the final
            // parameters panel.
            playToggle.setChecked(false);
        });
    }

    private class YoutubeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service must return a WebViewComponent; the WebView is handed over before
            // startWaiting so the service has it when waiting begins.
            youtubeBinder = (WebViewComponent) service;
            youtubeBinder.setCallback(YoutubeFragment.this);
            youtubeBinder.setWebView(youtubeWebView);
            youtubeBinder.startWaiting();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg) {
            youtubeBinder = null;
        }
    }

    public class StatusChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On each matching broadcast, the toggle is invalidated and restyled from the current
            // notification flag.
            View notStarted = rootView.findViewById(R.id.toggleButton);
            notStarted.invalidate();
            playToggle = ButtonStyler.styleToggleButton(playToggle, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
          }
    }
}
