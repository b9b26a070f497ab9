/*
 * Runs a native YouTube playback test and shows its results. A start tap checks location, shows a
 * loading dialog and binds YoutubeNativeService with a MediaAction built from the app config. Once
 * connected, the service binder calls back into this fragment through the ServiceCallback methods,
 * several of which unbind, reset the button and switch to the results panel. A held serviceBinder
 * marks a running test and gates binding, the stop action and the start button's enabled state.
 * Before a test, a prerequisite list built by refreshErrors is shown, and install session updates
 * rebuild it.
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

import app.playback.metrics.TimeFormatter;
import app.playback.metrics.UrlParser;
import app.tree.FrameStats;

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
import com.ericsson.mbbmeasurement.service.YoutubeNativeService;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.util.YoutubeNativeUtils;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallState;

import java.util.ArrayList;

public class YoutubeNativeFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, ServiceCallback, InstallListener {

  private static final String TAG = "YoutubeNativeFragment";
  private LoadingDialog loadingDialog;
  /**
   * Non-null only between onServiceConnected and an unbind or disconnect; the code treats it as
   * the running-test flag, so bindYoutubeService does nothing, the stop tap reaches the service
   * and refreshErrors leaves the button alone while it is set.
   */
  private YoutubeNativeService.ServiceBinder serviceBinder;
  /**
   * Created on the first bind and nulled on unbind, so each new test binds through a fresh
   * connection.
   */
  private YoutubeServiceConnection serviceConnection;
  private View rootView;
  private ProgressDialog installDialog;
  private LinearLayout resultsInfo;
  private LinearLayout prerequisitesInfo;
  private TextView videoIdText;
  private TextView audioCodecsText;
  private TextView videoCodecsText;
  private TextView videoStartTimeText;
  private TextView prebufferTimeText;
  private TextView totalRebufferTimeText;
  private TextView numOfRebufferText;
  private TextView stallTimeRatioText;
  private TextView freezeEventRateText;
  private TextView avgBandwidthBitrateText;
  private TextView avgVideoRestText;
  private TextView vmosText;
  private TextView contentAccessedText;
  private TextView playbackAbortedText;
  private TextView statusCodeText;
  private Button startStopButton;

  private RecyclerView errorRecyclerView;
  /**
   * The adapter is built over this very list, so refreshErrors clears and refills it instead of
   * replacing it, and callers then call notifyDataSetChanged.
   */
  private ArrayList<CheckReportItem> errors;

  CheckReportAdapter adapter;

  private String youtubeUrl;
  /**
   * Kept from the last bind so updateResults can show the id beside the metrics.
   */
  private String videoId;

  /**
   * Does nothing while a binder is held, so a second start cannot bind twice. The video id is
   * taken from the configured URL and appended to the youtube_url_prefix string to build the
   * playback URL. Any exception is printed, the loading dialog is dismissed and the button returns
   * to start with no binder set.
   */
  private void bindYoutubeService() {
    if (serviceBinder == null) {
      try {
        Intent youtubeServiceIntent = new Intent(getContext(), YoutubeNativeService.class);
        // The query is parsed from the config's account name value, while the video track below is
        // taken from its account email value.
        videoId = UrlParser.extractYoutubeQuery(((MyApplication) getActivity().getApplication())
            .getAppConfig().getAccountName());
        youtubeUrl = getString(R.string.youtube_url_prefix) + videoId;
        MediaAction actionObject = new MediaAction("youtube native", youtubeUrl,
            ((MyApplication) getActivity().getApplication()).getAppConfig().isWifiOnly(), false);
        actionObject.setVideoTrack(
            ((MyApplication) getActivity().getApplication()).getAppConfig().getAccountEmail());
        actionObject.setActionName("MediaAction");
        youtubeServiceIntent.putExtra("TEST_CAMPAIGN_ACTION", actionObject);
        if (getContext() != null) {
          // An existing connection is reused, otherwise one is created and stored inside the
          // argument, so unbindYoutubeService later unbinds the same object; BIND_AUTO_CREATE
          // starts the service if it is not running.
          getContext().bindService(youtubeServiceIntent,
              serviceConnection == null ? serviceConnection = new YoutubeServiceConnection()
                  : serviceConnection, Context.BIND_AUTO_CREATE);
        }
      } catch (Exception e) {
        e.printStackTrace();
        if (loadingDialog != null) {
          loadingDialog.dismissLoading();
        }
        setButtonState(startStopButton, getString(R.string.start), true);
      }
    }
  }

  /**
   * Rebuilds the prerequisite list from YoutubeNativeUtils.issueTypes and enables the start button
   * only when every added item passed.
   */
  private void refreshErrors() {
    if (errors == null) {
      errors = new ArrayList<>();
    } else {
      errors.clear();
    }
    boolean passed = true;
    boolean youtubeIssueResolved = false;
    for (StatusCode issue : YoutubeNativeUtils.issueTypes) {
      CheckReportItem item = null;
      // The first of the two install-related codes met in issueTypes yields a single item, and any
      // later occurrence of either is skipped. Example: with the app installed, the not-installed
      // check is resolved, so only the version item appears even if issueTypes lists both codes.
      if (!youtubeIssueResolved && (issue.equals(StatusCode.YOUTUBE_NOT_INSTALLED) || issue
          .equals(StatusCode.YOUTUBE_VERSION_ERROR))) {
        youtubeIssueResolved = true;
        // Display either YouTube not installed, or wrong version, but only one of them
        if (!YoutubeNativeUtils.isIssueResolved(getContext(), StatusCode.YOUTUBE_NOT_INSTALLED)) {
          item = YoutubeNativeUtils.createIssueItem(getContext(), StatusCode.YOUTUBE_NOT_INSTALLED,
              this);
        } else {
          item = YoutubeNativeUtils.createIssueItem(getContext(), StatusCode.YOUTUBE_VERSION_ERROR,
              this);
        }
      } else if (!(issue.equals(StatusCode.YOUTUBE_NOT_INSTALLED) || issue
          .equals(StatusCode.YOUTUBE_VERSION_ERROR))) {
        item = YoutubeNativeUtils.createIssueItem(getContext(), issue, this);
      }
      if (item != null) {
        // One failing item makes passed false for the rest of the loop; items that pass, fail and
        // pass give false.
        passed = passed & item.isPassed();
        errors.add(item);
      }
    }
    // While a test holds the binder, the button keeps the stop state set when the test started.
    if (serviceBinder == null) {
      setButtonState(startStopButton, getResources().getString(R.string.start), passed);
    }
  }

  public static YoutubeNativeFragment newInstance() {
    return new YoutubeNativeFragment();
  }

  /**
   * The callback is cleared before the binder is dropped so the service stops calling this
   * fragment; unbind failures are only printed, and the connection is nulled either way so the
   * next start binds afresh.
   */
  private void unbindYoutubeService() {
    if (serviceBinder != null) {
      serviceBinder.clearCallback();
      serviceBinder = null;
    }
    if (serviceConnection != null) {
      try {
        getContext().unbindService(serviceConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }
      serviceConnection = null;
    }
  }

  @Override
  public void onInstallSessionUpdated(InstallSessionState sessionState) {
    if (sessionState.getStatus().equals(InstallState.INSTALLING)) {
      // One dialog is created and reused on later INSTALLING updates; it cannot be cancelled, so
      // it stays until a success or failure update dismisses it.
      if (installDialog == null) {
        installDialog = new ProgressDialog(getContext());
        installDialog.setTitle("Installing...");
        installDialog.setMessage("Please wait.");
        installDialog.setIndeterminate(true);
        installDialog.setCancelable(false);
      }
      installDialog.show();
    } else if (sessionState.getStatus() == InstallState.INSTALLATION_SUCCEED) {
      if (installDialog != null) {
        installDialog.dismiss();
      }
      // A finished install, successful or not, can change which prerequisites pass, so the list
      // and button state are recomputed and the adapter is told.
      refreshErrors();
      adapter.notifyDataSetChanged();
    } else if (sessionState.getStatus() == InstallState.INSTALLATION_FAILED) {
      if (installDialog != null) {
        installDialog.dismiss();
      }
      refreshErrors();
      adapter.notifyDataSetChanged();
    }
    Log.d(TAG, sessionState.toString());
  }

  /**
   * Back does nothing here while canHandleBack always returns true, so a parent that asks gets
   * true and the call ends in this empty method.
   */
  @Override
  public void handleBack() {

  }

  @Override
  public boolean canHandleBack() {
    return true;
  }

  @Override
  public void onMeasurementStarted() {
    // Ends the run from the fragment's side: the service is unbound, the button returns to start
    // and the prerequisites panel replaces the results.
    unbindYoutubeService();
    if (loadingDialog != null) {
      loadingDialog.dismissLoading();
    }
    setButtonState(startStopButton, getString(R.string.start), true);
    resultsInfo.setVisibility(View.GONE);
    prerequisitesInfo.setVisibility(View.VISIBLE);
  }

  @Override
  public void onNetworkInfo(BaseMeasurement netInfoMeasurement) {
    unbindYoutubeService();
    setButtonState(startStopButton, getString(R.string.start), true);
    if (loadingDialog != null) {
      loadingDialog.dismissLoading();
    }
    resultsInfo.setVisibility(View.VISIBLE);
    prerequisitesInfo.setVisibility(View.GONE);
    // updateResults casts its argument to TestRecord, so the measurement passed here must be one.
    updateResults(netInfoMeasurement);
  }

  @Override
  public void onVideoSelected(StatusCode statusCode) {
    unbindYoutubeService();
    setButtonState(startStopButton, getString(R.string.start), true);
    if (loadingDialog != null) {
      loadingDialog.dismissLoading();
    }
    resultsInfo.setVisibility(View.VISIBLE);
    prerequisitesInfo.setVisibility(View.GONE);

    // A fresh record carrying only the status code; updateResults fills fields only when the
    // record's data set is non-null.
    TestRecord record = new TestRecord();
    record.setStatusCode(statusCode.getValue());
    updateResults(record);
  }

  @Override
  public void onMeasurementCompleted(Object result) {
    // The result must be a Boolean; only true dismisses the loading dialog, false leaves it
    // showing.
    if (((Boolean) result)) {
      if (loadingDialog != null) {
        loadingDialog.dismissLoading();
      }
    }
  }

  @Override
  public void onMeasurementFailed(Object o) {
    unbindYoutubeService();
    setButtonState(startStopButton, getString(R.string.start), true);
    resultsInfo.setVisibility(View.VISIBLE);
    prerequisitesInfo.setVisibility(View.GONE);
    // The failure object goes through the same TestRecord cast in updateResults.
    updateResults(o);
  }

  @Override
  public void onMeasurementUpdated(Object progress) {

  }

  @Override
  public void onMeasurementReset() {
    if (loadingDialog != null) {
      loadingDialog.dismissLoading();
    }
  }

  @Override
  public MainPagerActivity.BackHandler getChildHandler() {
    return YoutubeNativeFragment.this;
  }

  public void startTest() {
    // One LoadingDialog per fragment, reused across runs.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
    }
    loadingDialog.showLoading(getActivity());

    // The dialog is shown before binding so it covers the wait for the service; bindYoutubeService
    // dismisses it itself if building or binding throws.
    bindYoutubeService();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.generic_accessibility_test_fragment, container, false);
    setHasOptionsMenu(true);
    resultsInfo = rootView.findViewById(R.id.results_info);
    // The results layout is attached inside resultsInfo, which is why its ids below can be found
    // from rootView.
    inflater.inflate(R.layout.generic_media_test_tab_results_layout, resultsInfo, true);
    prerequisitesInfo = rootView.findViewById(R.id.prerequisites_info);
    videoIdText = rootView.findViewById(R.id.video_id);
    audioCodecsText = rootView.findViewById(R.id.audio_codecs);
    videoCodecsText = rootView.findViewById(R.id.video_codecs);
    videoStartTimeText = rootView.findViewById(R.id.res_video_start_time);
    prebufferTimeText = rootView.findViewById(R.id.res_prebuffer_time);
    totalRebufferTimeText = rootView.findViewById(R.id.res_total_rebuff_time);
    numOfRebufferText = rootView.findViewById(R.id.res_num_of_rebuff);
    stallTimeRatioText = rootView.findViewById(R.id.res_video_stall_time_ratio);
    freezeEventRateText = rootView.findViewById(R.id.res_video_freeze_event_rate);
    avgBandwidthBitrateText = rootView.findViewById(R.id.res_avg_bandwidth_bitrate);
    avgVideoRestText = rootView.findViewById(R.id.txt_avg_video_rest);
    vmosText = rootView.findViewById(R.id.txt_vmos);
    contentAccessedText = rootView.findViewById(R.id.txt_content_accessed);
    playbackAbortedText = rootView.findViewById(R.id.txt_playback_aborted);
    statusCodeText = rootView.findViewById(R.id.txt_status_code);
    startStopButton = rootView.findViewById(R.id.btn_start_stop);
    startStopButton.setOnClickListener(v -> {
      // The button's label is its state: a start tap begins a test once isLocationEnabled passes,
      // a stop tap asks the service to cancel; the label returns to start through the callbacks.
      String text = startStopButton.getText().toString();
      if (text.equals(getString(R.string.start))) {
        if (isLocationEnabled()) {
          // The label flips to stop before binding, so a failure inside bindYoutubeService can set
          // it back to start.
          setButtonState(startStopButton, getString(R.string.stop), true);
          startTest();
        } else {
          if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT)
                .show();
          }
        }
      } else if (text.equals(getString(R.string.stop))) {
        // Before the service connects there is no binder, so a stop tap during that wait does
        // nothing.
        if (serviceBinder != null) {
          serviceBinder.cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
        }
      }
    });
    errorRecyclerView = rootView.findViewById(R.id.error_recycle_view);
    errorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // The list must exist, and startStopButton must already be found, before refreshErrors runs;
    // the adapter is created afterwards so it starts with the items.
    errors = new ArrayList<>();
    refreshErrors();
    adapter = new CheckReportAdapter(errors, getContext());
    errorRecyclerView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onDestroy() {
    if (serviceBinder != null) {
      // Cancelled while the binder is still held, since unbindYoutubeService nulls it.
      serviceBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
    }
    unbindYoutubeService();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    // The accessibility state is refreshed before the issues are recomputed, so checks based on it
    // see the current state each time the fragment resumes.
    CustomAccessibilityService.refreshState();
    super.onResume();
    refreshErrors();
    adapter.notifyDataSetChanged();
  }

  /**
   * A record with no data set leaves every field unchanged. When the status code qualifies, the
   * metrics are formatted; otherwise each metric shows a dash and only the status line is filled.
   */
  public void updateResults(Object object) {
    TestRecord measurement = (TestRecord) object;
    DataSet dataSet = measurement.getDataSet();
    if (dataSet != null) {
      if (StatusCode.shouldAddMediaSummaryWhenStatusCodeIs(measurement.getStatusCode())) {
        videoIdText.setText(videoId);
        audioCodecsText.setText(dataSet.getAudioCodec());
        videoCodecsText.setText(dataSet.getVideoCodec());
        videoStartTimeText.setText(TimeFormatter.formatDuration(dataSet.getStartTime()));
        prebufferTimeText.setText(TimeFormatter.formatDuration(dataSet.getPrebufferTime()));
        totalRebufferTimeText.setText(TimeFormatter.formatDuration(dataSet.getTotalRebufferTime()));
        numOfRebufferText.setText(dataSet.getNoRebuffer() + "");
        // "%.3f" follows the default locale; a ratio of 1.23456 shows as "1.235%".
        stallTimeRatioText.setText(String.format("%.3f", dataSet.getVideoStallTimeRatio()) + "%");
        freezeEventRateText
            .setText(String.format("%.3f", dataSet.getVideoFreezeEventRate()) + " (#/min)");
        avgBandwidthBitrateText
            .setText(String.format("%.3f", dataSet.getAverageBitrateBandwidth() / 1000f) + " Kbps");
        avgVideoRestText.setText(dataSet.getAverageVideoResolution() + " px");
        // -1 marks a missing VMOS value, which is shown as "-".
        if (dataSet.getVmos() != -1) {
          vmosText.setText(FrameStats.formatTwoDecimals(dataSet.getVmos()));
        } else {
          vmosText.setText("-");
        }
        contentAccessedText.setText(String.valueOf(dataSet.isContentAccessedValue()));
        playbackAbortedText.setText(String.valueOf(dataSet.isPlaybackAborted()));
        statusCodeText.setText(StatusCode
            .getStatusCodeStringRepresentation(getContext().getApplicationContext(),
                measurement.getStatusCode()));
      } else {
        videoIdText.setText("-");
        audioCodecsText.setText("-");
        videoCodecsText.setText("-");
        videoStartTimeText.setText("-");
        prebufferTimeText.setText("-");
        totalRebufferTimeText.setText("-");
        numOfRebufferText.setText("-");
        stallTimeRatioText.setText("-");
        freezeEventRateText.setText("-");
        avgBandwidthBitrateText.setText("-");
        avgVideoRestText.setText("-");
        vmosText.setText("-");
        contentAccessedText.setText("-");
        playbackAbortedText.setText("-");
        statusCodeText.setText(StatusCode
            .getStatusCodeStringRepresentation(getContext().getApplicationContext(),
                measurement.getStatusCode()));
      }
    }
  }

  private class YoutubeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // The cast holds only for the ServiceBinder returned by YoutubeNativeService in the same
      // process; the callback and result listener are set before startWaiting so the service has
      // somewhere to report from its first event.
      serviceBinder = (YoutubeNativeService.ServiceBinder) iBinder;
      serviceBinder.setCallback(YoutubeNativeFragment.this);
      serviceBinder.setResultListener(YoutubeNativeFragment.this);
      serviceBinder.startWaiting();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Only the binder is dropped; the connection stays set, so unbindYoutubeService still
      // unbinds it later.
      serviceBinder = null;
    }
  }

}
