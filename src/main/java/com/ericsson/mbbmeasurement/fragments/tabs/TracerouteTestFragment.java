/*
 * Runs a traceroute from a tab. The start/stop button binds TracerouteService with a
 * TracerouteAction for the host chosen in the settings, and unbinding ends the run. The
 * ServiceConnection doubles as the running flag. Once the service connects, the ServiceBinder gets
 * this fragment as its MeasurementListener, and the callbacks add hop lines, set the status text
 * and call stopTrace. stopTrace is the teardown path used by the button, the ending callbacks and
 * onDestroy, and it may run more than once.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.android.network.common.model.SensorSession;
import com.ericsson.android.network.common.model.ServerAddress;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.service.TracerouteService;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.newcommon.model.MediaMetadata;

/**
 * Traceroute test tab: binds {@link TracerouteService} with an action built from the traceroute
 * settings and lists the hops as the service reports them.
 */
public class TracerouteTestFragment extends BaseMeasurementFragment implements MeasurementListener,
        MainPagerActivity.BackHandler {

    private Button startStopButton;
    private TextView statusView;
    private ArrayAdapter<String> hopsAdapter;
    /**
     * Set only after the service connects; it is null again after stopTrace or a disconnect.
     */
    private ServiceBinder serviceBinder;
    /**
     * Non-null from startTrace until stopTrace, even before the service connects; the button
     * checks it to choose between start and stop.
     */
    private ServiceConnection connection;

    public static TracerouteTestFragment newInstance() {
        return new TracerouteTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.traceroute_test_fragment, container, false);
        startStopButton = rootView.findViewById(R.id.traceroute_start_stop);
        statusView = rootView.findViewById(R.id.traceroute_status);
        hopsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.traceroute_hops)).setAdapter(hopsAdapter);
        startStopButton.setOnClickListener(v -> {
            if (connection == null) {
                startTrace();
            } else {
                stopTrace();
            }
        });
        return rootView;
    }

    private void startTrace() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The settings store the chosen server as a ServerAddress string.
        String host = new ServerAddress(preferences.getString(
                getString(R.string.servers_addresses_selection_traceroute_key), "")).getHostName(getActivity());
        // The host comes from the stored server string, which is empty when none is saved, and the
        // hop limit comes from AppPreferences.
        TracerouteAction action = new TracerouteAction(host, null, false,
                AppPreferences.getInstance(getActivity()).getMaxHops());
        Intent intent = new Intent(getActivity(), TracerouteService.class);
        intent.putExtra(AbstractWaitService.ACTION_EXTRA, action);
        // The connection is created before bindService so that a stop pressed before the service
        // connects can still unbind it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBinder = (ServiceBinder) binder;
                // The listener is registered before startWaiting so the fragment is in place when
                // the service starts reporting.
                serviceBinder.setCallback(TracerouteTestFragment.this);
                serviceBinder.startWaiting();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped. The connection stays set, so the button still acts
                // as stop and will unbind.
                serviceBinder = null;
            }
        };
        hopsAdapter.clear();
        statusView.setText(getString(R.string.traceroute_status_running, host));
        startStopButton.setText(R.string.traceroute_stop);
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding destroys the service, which stops a running trace without storing it.
     */
    private void stopTrace() {
        if (serviceBinder != null) {
            // Detaching the listener first keeps later service callbacks from reaching a fragment
            // that has stopped.
            serviceBinder.clearCallback();
            serviceBinder = null;
        }
        // The activity check covers calls made after the fragment has been detached.
        if (connection != null && getActivity() != null) {
            getActivity().unbindService(connection);
        }
        // Clearing the connection makes the next button press start a new trace, and makes a
        // repeated call do nothing but reset the button text.
        connection = null;
        startStopButton.setText(R.string.traceroute_start);
    }

    /** One hop of the running trace. */
    @Override
    public void onMeasurementUpdated(Object result) {
        MediaMetadata hop = (MediaMetadata) result;
        // Each line is the sample rate, two spaces, the codec, the title in parentheses when it is
        // not null, two spaces, then the frame rate and the ms string.
        hopsAdapter.add(hop.getSampleRate() + "  " + hop.getCodec()
                + (hop.getTitle() != null ? " (" + hop.getTitle() + ")" : "")
                + "  " + hop.getFrameRate() + " " + getString(R.string.ms));
    }

    /** The trace ended and its result is stored. */
    @Override
    public void onMeasurementFailed(Object result) {
        SensorSession session = (SensorSession) result;
        // A null readings list counts as zero hops.
        int hops = session.getReadings() != null ? session.getReadings().size() : 0;
        statusView.setText(getString(R.string.traceroute_status_done, hops));
        stopTrace();
    }

    /** The time limit ended the trace; the hops so far are stored. */
    @Override
    public void onMeasurementStarted() {
        statusView.setText(R.string.traceroute_status_aborted);
        stopTrace();
    }

    @Override
    public void onMeasurementCompleted(Object result) {
    }

    @Override
    public void onMeasurementReset() {
    }

    @Override
    public void onDestroy() {
        // Unbinds before the fragment goes away so that the activity keeps no binding for this
        // fragment.
        stopTrace();
        super.onDestroy();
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
        // Returns itself, so this tab is its own back handler; canHandleBack always returns true
        // and handleBack has an empty body.
        return this;
    }
}
