/*
 * Runs an Ookla speed test by binding to OoklaSpeedtestService and shows either a prerequisite
 * checklist or the last result. The start button's label doubles as its state. On Start it checks
 * isLocationEnabled, shows a loading dialog and binds the service with an OoklaAction extra. Once
 * connected, the binder gets this fragment as callback and install listener. The ServiceCallback
 * methods unbind and restore the Start label, then either return to the checklist or fill the
 * result views through showResult. Install-session updates and onResume rebuild the checklist from
 * PrerequisiteUtils.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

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
import com.ericsson.android.network.common.model.ProbeResult;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.x.CheckReportAdapter;
import com.ericsson.mbbmeasurement.activity.x.CheckReportItem;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.fragments.ButtonStyleFragment;
import com.ericsson.mbbmeasurement.service.OoklaSpeedtestService;
import com.ericsson.mbbmeasurement.service.accessibility.CustomAccessibilityService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.util.PrerequisiteUtils;
import com.ericsson.mbbmeasurement.util.model.MeasurementState;
import com.ericsson.mbbmeasurement.view.LoadingDialog;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallState;

import java.util.ArrayList;

public class OoklaTestFragment extends ButtonStyleFragment implements MainPagerActivity.BackHandler, ServiceCallback, InstallListener {
    private static final String TAG = "OoklaTestFragment";

    private View rootView;
    private Button startStopButton;

    /**
     * Created on the first INSTALLING update and reused for later install sessions.
     */
    private ProgressDialog installProgressDialog;

    /**
     * Non-null only from onServiceConnected until stopAndUnbind or a disconnect; several methods
     * use it to tell whether a test is running.
     */
    private OoklaSpeedtestService.OoklaBinder speedtestBinder;
    /**
     * Kept across binds until stopAndUnbind, which unbinds with it and drops it, so the next bind
     * creates a new one.
     */
    private SpeedtestServiceConnection serviceConnection;

    private LinearLayout prerequisitesLayout;
    private LinearLayout resultsLayout;

    /**
     * The same list instance is given to resultsAdapter, so it must be refilled in place rather
     * than replaced.
     */
    private ArrayList<CheckReportItem> accessibilityItems;
    private RecyclerView errorRecyclerView;
    private CheckReportAdapter resultsAdapter;

    private LoadingDialog progressHelper;

    //ookla result views
    private TextView serverNameText;
    private TextView connectionsText;
    private TextView statusCodeText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView pingText;
    private TextView jitterText;
    private TextView packetLossText;

    private void bindSpeedtestService() {
        // Skips binding only while a connected binder is held; the binder is set in
        // onServiceConnected, so it is still null during a bind that has not connected yet.
        if (speedtestBinder != null) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent(getContext(), OoklaSpeedtestService.class);

            // Two settings values are read as server name and location. If either is empty, the
            // action falls back to the "default" pair: name "A" with an empty location sends
            // ("default", "default").
            String serverName = ((MyApplication) getActivity().getApplication()).getAppConfig().getInstallSource();
            String serverLoc = ((MyApplication) getActivity().getApplication()).getAppConfig().getBuildNumber();

            TestCampaignActionConfiguration ooklaTestAction;
            if (serverName.length() != 0 && serverLoc.length()!= 0){
                ooklaTestAction = new OoklaAction(serverName, serverLoc);
            }else{
                ooklaTestAction = new OoklaAction("default", "default");
            }


            ooklaTestAction.setActionName("OoklaTestAction");
            // The service receives the configured action under this extra key.
            intent.putExtra("TEST_CAMPAIGN_ACTION", ooklaTestAction);

            if (getContext() != null) {

                if (serviceConnection == null) {
                    serviceConnection = new SpeedtestServiceConnection();
                }
                // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected
                // follows asynchronously.
                getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Failures while building the intent or binding are logged and not rethrown.
            Log.e(TAG, e.getMessage());
        }
    }

    private void hideProgress() {
        if (progressHelper != null) {
            progressHelper.dismissLoading();
        }
    }

    private void refreshAccessibilityItems() {
        if (accessibilityItems == null) {
            accessibilityItems = new ArrayList<>();
        } else {
            // Clearing in place keeps the adapter pointing at the same list; callers follow with
            // notifyDataSetChanged.
            accessibilityItems.clear();
        }
        // Starts true, so an empty prerequisite set, or one where buildStatusItem returns null for
        // every code, enables Start; any failed item disables it.
        boolean prerequisitesOK = true;
        for (StatusCode code : PrerequisiteUtils.getPrerequisiteStatuses()) {
            CheckReportItem pb = PrerequisiteUtils.buildStatusItem(getContext(), code, this);
            if (pb != null) {
                prerequisitesOK &= pb.isPassed();
                accessibilityItems.add(pb);
            }
        }

        // While a binder is held the button reads Stop, so it is left alone during a running test.
        if (speedtestBinder == null) {
            setButtonState(startStopButton, getResources().getString(R.string.start), prerequisitesOK);
        }
    }

    public static OoklaTestFragment newInstance() {
        return new OoklaTestFragment();
    }

    private void showPrerequisites() {
        prerequisitesLayout.setVisibility(View.VISIBLE);
        resultsLayout.setVisibility(View.GONE);
    }

    private void showResults() {
        prerequisitesLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
    }

    private void stopAndUnbind() {
        // The callback is cleared before unbinding so the service stops calling into this
        // fragment.
        if (speedtestBinder != null) {
            speedtestBinder.clearCallback();
            speedtestBinder = null;
        }

        if (serviceConnection != null && getContext() != null) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered. The exception is logged and the connection is dropped anyway.
            try {
                getContext().unbindService(serviceConnection);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            serviceConnection = null;
        }
    }

    @Override
    public void onMeasurementFailed(Object measurement) {
        // A failed run still shows its result; showResult fills what it can and leaves the other
        // rows at their defaults.
        stopAndUnbind();
        hideProgress();

        setButtonState(startStopButton, getString(R.string.start), true);
        showResult(measurement);
        showResults();
    }

    @Override
    public void onMeasurementReset() {
        // Only hides the loading dialog and returns to the checklist; the binding and the button
        // label are left unchanged.
        hideProgress();
        showPrerequisites();
    }

    @Override
    public void onMeasurementCompleted(Object measurement) {

    }

    public void startTest() {
        if (progressHelper == null) {
            progressHelper = new LoadingDialog();
        }
        // The loading dialog stays until onServiceConnected or one of the callbacks calls
        // hideProgress.
        progressHelper.showLoading(getActivity());
        bindSpeedtestService();
    }

    @Override
    public boolean canHandleBack() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.generic_accessibility_test_fragment, container, false);
        setHasOptionsMenu(true);

        prerequisitesLayout = rootView.findViewById(R.id.prerequisites_info);

        resultsLayout = rootView.findViewById(R.id.results_info);
        // The Ookla result rows are inflated straight into resultsLayout, which is why the result
        // TextViews below can be found through rootView.
        inflater.inflate(R.layout.ookla_test_tab_results_layout,resultsLayout,true);

        errorRecyclerView = rootView.findViewById(R.id.error_recycle_view);
        errorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        accessibilityItems = new ArrayList<>();
        // The list exists before the adapter is built, so the adapter keeps this same reference
        // for later in-place refreshes.
        refreshAccessibilityItems();

        resultsAdapter = new CheckReportAdapter(accessibilityItems, getContext());
        errorRecyclerView.setAdapter(resultsAdapter);

        serverNameText = rootView.findViewById(R.id.txt_server_name);
        connectionsText = rootView.findViewById(R.id.txt_connections);
        statusCodeText = rootView.findViewById(R.id.txt_status_code);
        downloadSpeedText = rootView.findViewById(R.id.txt_download_speed);
        uploadSpeedText = rootView.findViewById(R.id.txt_upload_speed);
        pingText = rootView.findViewById(R.id.txt_ping);
        jitterText = rootView.findViewById(R.id.txt_jitter);
        packetLossText = rootView.findViewById(R.id.txt_packet_loss);

        showPrerequisites();

        startStopButton = rootView.findViewById(R.id.btn_start_stop);
        // The button text is the state: Start begins a test and Stop aborts one; any other text
        // does nothing.
        startStopButton.setOnClickListener((view) -> {
            String currentButtonText = startStopButton.getText().toString();
            if (currentButtonText.equals(getString(R.string.start))) {
                // isLocationEnabled gates the start; when it fails, a toast shows the
                // internet_required message.
                if (isLocationEnabled()) {
                    // The label flips to Stop before binding, so a second tap while connecting
                    // takes the Stop path.
                    setButtonState(startStopButton, getString(R.string.stop), true);
                    startTest();
                } else {
                    if(getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (currentButtonText.equals(getString(R.string.stop))) {
                // The label reverts at once; if no binder is held yet, only the label changes.
                setButtonState(startStopButton, getString(R.string.start), true);

                if (speedtestBinder != null) {
                    speedtestBinder.cancelTimeout(StatusCode.TEST_ABORTED_BY_USER);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds on destroy so the service connection does not outlive the fragment.
        stopAndUnbind();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "****** onResume ****");
        // Refreshes the accessibility service state before the checklist is rebuilt below.
        CustomAccessibilityService.refreshState();
        super.onResume();

        refreshAccessibilityItems();
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMeasurementStarted() {
        // On start, the fragment unbinds at once, resets the button to Start and shows the
        // checklist again instead of results.
        hideProgress();

        stopAndUnbind();

        setButtonState(startStopButton, getString(R.string.start), true);

        showPrerequisites();
    }

    @Override
    public void onMeasurementUpdated(Object measurement) {

    }

    @Override
    public void onNetworkInfo(BaseMeasurement measurement) {
        // Same teardown as onMeasurementFailed, then the measurement is shown; anything other than
        // a ProbeResult leaves every row at the default.
        stopAndUnbind();

        hideProgress();

        setButtonState(startStopButton, getString(R.string.start), true);
        showResult(measurement);
        showResults();

    }

    @Override
    public void onVideoSelected(StatusCode statusCode) {
        stopAndUnbind();

        hideProgress();

        setButtonState(startStopButton, getString(R.string.start), true);
        // Wraps the status code in a new ProbeResult so showResult can fill the status row from
        // it.
        BaseMeasurement associatedMeasurement = new ProbeResult();
        associatedMeasurement.setStatusCode(statusCode.getValue());
        showResult(associatedMeasurement);
        showResults();
    }

    @Override
    public void onInstallSessionUpdated(InstallSessionState state) {
        // INSTALLING is compared with equals and the two end states with ==. Success and failure
        // are handled alike: both close the dialog and rebuild the checklist so it reflects the
        // install outcome.
        if (state.getStatus().equals(InstallState.INSTALLING)) {
            if (installProgressDialog == null) {
                installProgressDialog = new ProgressDialog(getContext());
                installProgressDialog.setTitle("Installing...");
                installProgressDialog.setMessage("Please wait.");
                installProgressDialog.setIndeterminate(true);
                installProgressDialog.setCancelable(false);
            }
            installProgressDialog.show();
        } else if (state.getStatus() == InstallState.INSTALLATION_SUCCEED) {

            if (installProgressDialog != null) {
                installProgressDialog.dismiss();
            }
            refreshAccessibilityItems();
            resultsAdapter.notifyDataSetChanged();
        } else if (state.getStatus() == InstallState.INSTALLATION_FAILED) {
            if (installProgressDialog != null) {
                installProgressDialog.dismiss();
            }
            refreshAccessibilityItems();
            resultsAdapter.notifyDataSetChanged();
        }
        Log.d(TAG, state.toString());
    }

    private class SpeedtestServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            hideProgress();
            // The cast requires the service to return an OoklaBinder from onBind.
            speedtestBinder = (OoklaSpeedtestService.OoklaBinder) service;
            speedtestBinder.setCallback(OoklaTestFragment.this);
            speedtestBinder.startWaiting();
            // after startWaiting, which shows the overlay whose stop button this enables; a run
            // refused at once has already unbound
            if (speedtestBinder != null) {
                speedtestBinder.setListener(OoklaTestFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped here; serviceConnection is kept and still unbound later
            // by stopAndUnbind.
            speedtestBinder = null;
        }
    }

    private void showResult(Object measurement) {

        // default values in case no data gets set below
        statusCodeText.setText(R.string.history_value_default);
        serverNameText.setText(R.string.history_value_default);
        connectionsText.setText(R.string.history_value_default);
        downloadSpeedText.setText(R.string.history_value_default);
        uploadSpeedText.setText(R.string.history_value_default);
        pingText.setText(R.string.history_value_default);
        jitterText.setText(R.string.history_value_default);
        packetLossText.setText(R.string.history_value_default);

        // Anything other than a ProbeResult keeps all default values.
        if (measurement instanceof ProbeResult) {
            ProbeResult m = (ProbeResult) measurement;
            setTextOrDash(
                    statusCodeText,
                    StatusCode.getStatusCodeStringRepresentation(getContext().getApplicationContext(), m.getStatusCode()));

            // only the app's result screen gives figures; a plain device snapshot has none
            if (m.getSnapshot() instanceof MeasurementState) {
                MeasurementState snapshot = (MeasurementState) m.getSnapshot();
                setTextOrDash(serverNameText, snapshot.getServerName());
                setTextOrDash(connectionsText, snapshot.getConnectionsMode());
                setValueWithUnit(downloadSpeedText, snapshot.getDlAvgSpeed(), "Mbps");
                setValueWithUnit(uploadSpeedText, snapshot.getUlAvgSpeed(), "Mbps");
                setValueWithUnit(pingText, snapshot.getAvgPing(), "ms");
                setValueWithUnit(jitterText, snapshot.getJitter(), "ms");
                setValueWithUnit(packetLossText, snapshot.getPacketLoss(), "%");
            }
        }
    }

    private void setValueWithUnit(TextView tw, Object valueObj, String unit) {
        if (tw == null) {
            return;
        }
        // For example, 42.5 with "Mbps" gives "42.5 Mbps"; null gives "-", replacing the default
        // set in showResult.
        tw.setText(valueObj != null ? valueObj.toString() + " " + unit : "-");
    }

    private void setTextOrDash(TextView tw, String value) {
        if (tw == null) {
            return;
        }
        // Both null and empty text show "-".
        tw.setText((value == null || value.isEmpty()) ? "-" : value);
    }
}
