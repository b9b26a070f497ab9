/*
 * Lists test campaigns and mirrors the progress of whichever campaign the executor service is
 * running. On view creation and on resume, the fragment registers itself with the executor
 * service, the scheduler and the skip-button receiver, and binds to the executor if it is running.
 * The binder then gives the adapter the current configuration together with either the action
 * index or, for loop-mode campaigns, total and elapsed seconds. Pausing unbinds and removes the
 * executor listener, so progress only updates while the screen is visible. Toggling a campaign's
 * switch either starts the scheduler or stops and unschedules that campaign, and the flag is saved
 * on a background thread.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.android.network.common.model.CampaignLoopMode;
import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.TestCampaignDetailsActivity;
import com.ericsson.mbbmeasurement.activity.x.TestCampaignAdapter;
import com.ericsson.mbbmeasurement.callback.ModelCallback;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.receiver.SkipButtonReceiver;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignExecutorService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignSchedulerService;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignScheduler;
import com.ericsson.mbbmeasurement.testcampaign.listener.CampaignListener;
import com.ericsson.mbbmeasurement.testcampaign.listener.ItemListener;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.util.TestCampaignNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestCampaignListFragment extends BaseMeasurementFragment implements TestCampaignAdapter.TestCampaignViewHolder.CampaignItemListener, ModelCallback, ItemListener, CampaignListener,
        MainPagerActivity.BackHandler {

    private Context context;

    /**
     * Static, so entries outlive any single fragment instance; addListener appends without
     * checking for duplicates.
     */
    private static List<ModelCallback> registeredListeners = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Configuration the executor reported when the connection was made; null before
     * onServiceConnected or when nothing is executing. onItemSelected and onItemChanged reuse it.
     */
    private TestCampaignConfiguration currentConfig;
    /**
     * Non-null only between onServiceConnected and the next unbind or disconnect; the code uses it
     * throughout as the "bound" test.
     */
    private TestCampaignExecutorService.ExecutorBinder executorBinder;
    private ExecutorConnection serviceConnection;

    private TestCampaignAdapter adapter;

    /**
     * Binds only when not already bound and the executor is already running, so the list never
     * starts the service itself. The connection object is created on first use and reused for
     * later binds.
     */
    private void bindExecutorService(){
        if ((executorBinder == null) && TestCampaignExecutorService.isRunning()) {
            getContext().bindService(new Intent(getContext(), TestCampaignExecutorService.class),
                    serviceConnection == null?(serviceConnection = new ExecutorConnection()):serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Clears the binder, unbinds, and also removes this fragment as an executor listener. A caller
     * that still wants updates must add the listener again, as onItemRemoved does.
     */
    private void unbindExecutorService(){
        if (executorBinder != null) {
            executorBinder = null;
        }
        TestCampaignExecutorService.removeListener(this);
        if (serviceConnection != null) {
            getContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public boolean onItemLongClick(int position){
        return true;
    }

    @Override
    public void onItemSelected(int position) {
        if (executorBinder != null) {
            // When bound, this passes total and elapsed seconds, as onServiceConnected does.
            adapter.setLoopCampaignProgress(executorBinder.getTotalSeconds(), executorBinder.getElapsedSeconds(),
                    currentConfig);
        }
    }

    @Override
    public void onItemChanged(int status) {
        // When unbound, the action index falls back to 0, while currentConfig may still hold the
        // last configuration seen.
        adapter.setActiveCampaign(currentConfig, executorBinder != null?executorBinder.getActionIndex():0);
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                  Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.test_campaign_list_new_ui, container, false);

        super.setListener(this);

        // Binding starts before the adapter is created below. onServiceConnected is delivered on
        // the main thread only after this method returns, so the adapter exists by then.
        bindExecutorService();
        context = getContext();
        setActionBarTitle("Test Campaigns");
        adapter = new TestCampaignAdapter(this, context);
        TestCampaignExecutorService.addListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        TestCampaignScheduler.addListener(this);
        SkipButtonReceiver.addListener(this);

        return view;
    }

    @Override
    public void onDestroy(){
        // Undoes the registrations made in onCreateView, so the static registries stop calling a
        // destroyed fragment.
        SkipButtonReceiver.removeListener(this);
        TestCampaignExecutorService.removeListener(this);
        TestCampaignScheduler.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bind in onResume; while paused, no binder or executor listener is held.
        unbindExecutorService();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the campaigns on every resume, then restores the listener and the binding that
        // onPause removed.
        adapter.loadCampaigns(getContext());

        TestCampaignExecutorService.addListener(this);
        bindExecutorService();
        setActionBarTitle("Test Campaigns");
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack(){
    }

    @Override
    public void onItemRemoved(int status){
        // After a removal the binding is dropped and the listener added back, so a later
        // onItemAdded can bind again from scratch.
        adapter.refreshCampaign(status);
        unbindExecutorService();
        TestCampaignExecutorService.addListener(this);
    }

    @Override
    public void onItemAdded(int status){
        // Unlike bindExecutorService, this skips the isRunning check; with BIND_AUTO_CREATE the
        // bind creates the service if it is not running.
        if (executorBinder == null) {
            getContext().bindService(new Intent(getContext(), TestCampaignExecutorService.class),
                    serviceConnection == null?(serviceConnection = new ExecutorConnection()):serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public static void addListener(ModelCallback listener){
        registeredListeners.add(listener);
    }

    private class ExecutorConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its ExecutorBinder from onBind, within the
            // same process.
            executorBinder = (TestCampaignExecutorService.ExecutorBinder) service;
            TestCampaignExecutorService.addListener(TestCampaignListFragment.this);
            int actionIndex = executorBinder.getActionIndex();
            currentConfig = executorBinder.getCurrentConfig();
            if (currentConfig != null) {
                // Non-loop campaigns show which action is current; loop campaigns show time
                // progress instead. With no current configuration the adapter is left unchanged.
                if (!currentConfig.isLoopMode()) {
                    adapter.setActiveCampaign(currentConfig, actionIndex);
                } else {
                    adapter.setLoopCampaignProgress(executorBinder.getTotalSeconds(),
                            executorBinder.getElapsedSeconds(), currentConfig);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared; the connection stays registered, so the system can call
            // onServiceConnected again later.
            executorBinder = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), TestCampaignDetailsActivity.class);
        // Positions index the adapter's static campaign list, so they must match the rows
        // currently shown.
        intent.putExtra("TEST_CAMPAIGN_ID", ((TestCampaignConfiguration) TestCampaignAdapter.getCampaigns().get(position)).getTestCampaignId());
        startActivity(intent);
    }

    @Override
    public void onEnabledToggled(int position, boolean isChecked) {
        TestCampaignConfiguration config = (TestCampaignConfiguration) TestCampaignAdapter.getCampaigns().get(position);
        // Enabling only starts the scheduler service; the campaign is not run directly from here.
        if (isChecked) {
            config.setEnabled(true);
            Intent scheduler = new Intent(getActivity(), TestCampaignSchedulerService.class);
            getActivity().startService(scheduler);
        } else {
            // Stops the campaign only when bound and it is the one executing.
            if (TestCampaignExecutorService.isRunning() && executorBinder != null && executorBinder.getCurrentConfig() != null
                    && config.getTestCampaignId() == executorBinder.getCurrentConfig().getTestCampaignId()) {
                executorBinder.stopCampaign();
                TestCampaignNotifier.cancelNotification();
                adapter.refreshActiveCampaign();
            }
            // The flag is cleared whether or not the campaign was executing, and alarms are
            // cancelled for this single campaign only.
            config.setEnabled(false);

            TestCampaignScheduler scheduler = new TestCampaignScheduler(getContext());
            scheduler.cancelAlarms(Arrays.asList(config));
        }
        final MeasurementDatabase db = new MeasurementDatabase((
                (MyApplication) getContext().getApplicationContext()));

        // The database write runs on a new thread, off the main thread; the in-memory config is
        // already updated, so the list does not wait for it.
        new Thread(() -> db.updateCampaignFlag(config.getTestCampaignId(), isChecked)).start();
    }

    @Override
    public void onModel(CampaignLoopMode model) {
        adapter.refreshActiveCampaign();
    }

    @Override
    public void onCampaignsLoaded(List<TestCampaignConfiguration> campaigns) {
        adapter.updateCampaigns(campaigns);
    }

}
