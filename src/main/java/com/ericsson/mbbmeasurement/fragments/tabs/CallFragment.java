/*
 * Runs one call measurement. The start button binds CallService through a
 * PhoneCallServiceConnection that carries the entered number and this fragment as the result
 * listener. The TestResultListener callbacks update the duration and termination views. stopCall
 * stops and unbinds the service and clears the stored connection. A StatusReceiver is registered
 * when the view is created and unregistered in onDestroy; it restyles the start button whenever a
 * notification-status broadcast arrives. The number field's hint shows the default call number
 * kept in the default shared preferences.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.activation.ActivationException;
import app.activation.DebugLog;

import com.ericsson.android.network.common.model.NetworkSession;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.PagerCallback;
import com.ericsson.mbbmeasurement.config.DateFormats;
import com.ericsson.mbbmeasurement.exceptions.CodedException;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.service.CallService;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.service.PhoneCallServiceConnection;
import com.ericsson.mbbmeasurement.testcampaign.listener.TestResultListener;
import com.ericsson.mbbmeasurement.util.ButtonStyler;

/**
 * Fragment for Call measurement
 *
 */
public class CallFragment extends BaseMeasurementFragment implements View.OnClickListener, TestResultListener, PagerCallback {

    /**
     * Kept so onClick, the receiver and the result toast can reach views and a context after
     * onCreateView.
     */
    private View rootView;
    private Button startButton;
    private TextView durationView;
    private TextView terminationView;
    private EditText numberEdit;
    /**
     * Set on each start click and set back to null by stopCall; it is non-null only while a bind
     * may be active.
     */
    private PhoneCallServiceConnection serviceConnection;

    private StatusReceiver statusReceiver;

    public static CallFragment newInstance() {
        return new CallFragment();
    }

    /**
     * Stops the service, then unbinds the stored connection. It is called on failure, on an error
     * result and in onDestroy.
     */
    private void stopCall() {
        if(getActivity() != null) {
            getActivity().stopService(new Intent(getActivity(), CallService.class));
        }
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
        // Clearing the field makes a second stopCall skip the unbind step.
        serviceConnection = null;
    }

    @Override
    public void onMeasurementStarted() {
    }

    @Override
    public void onMeasurementReset() {
    }

    @Override
    public void onMeasurementUpdated(Object result) {
    }

    /**
     * Only disables the button and resets the views to "0" and an empty termination text; it does
     * not call stopCall.
     */
    @Override
    public void onMeasurementCompleted(Object result) {
        startButton.setEnabled(false);
        durationView.setText("0");
        terminationView.setText("");
    }

    @Override
    public void onMeasurementFailed(Object result) {
        // The result must be a NetworkSession; any other type throws ClassCastException here.
        NetworkSession networkSession = (NetworkSession) result;
        startButton.setEnabled(true);
        // The duration text is DateFormats.ELAPSED_FORMAT applied to the session's
        // getDownloadedBytes value; the termination text is the session state's pretty string.
        durationView.setText(DateFormats.ELAPSED_FORMAT.format(networkSession.getDownloadedBytes()));
        terminationView.setText(networkSession.getState().toPrettyString());
        stopCall();
    }

    @Override
    public void onClick(View v) {

        // Only the start button is handled; clicks from any other view are ignored.
        if(v.getId() == R.id.call_start_btn) {
            Activity activity = getActivity();

            DebugLog.log(this, "BindingService");


            // Reads the same call_number field as numberEdit; an empty field passes an empty
            // string as the number.
            EditText number = rootView.findViewById(R.id.call_number);
            String phoneNumber = number.getText().toString();

            // Each click creates a new connection and overwrites the field, and this fragment
            // receives its results.
            serviceConnection = new PhoneCallServiceConnection(activity, 0, this, phoneNumber);
            // BIND_AUTO_CREATE creates CallService if it is not already running; the bind uses the
            // root view's context.
            rootView.getContext().bindService(new Intent(activity, CallService.class), serviceConnection, Context.BIND_AUTO_CREATE);


        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_fragment_new_ui, container, false);

        startButton  = rootView.findViewById(R.id.call_start_btn);
        durationView = rootView.findViewById(R.id.call_duration);
        terminationView = rootView.findViewById(R.id.call_termination);
        numberEdit = rootView.findViewById(R.id.call_number);

        startButton.setOnClickListener(this);
        // Starts from the same blank state that onMeasurementCompleted restores.
        durationView.setText("0");
        terminationView.setText("");

        statusReceiver = new StatusReceiver();

        IntentFilter myFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach StatusReceiver.
        myFilter.addAction("StatusOfEricssonNotificationCHanged");
        // Registered on the activity for each created view and paired with the unregister in
        // onDestroy.
        getActivity().registerReceiver(statusReceiver,myFilter);

        //This is the start button for individual measurements
        startButton = ButtonStyler.styleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive.booleanValue());

        // Shows the stored default number in the hint, or the text_none string when no number has
        // been saved under the key.
        numberEdit.setHint(
                getString(R.string.call_edit_hint,
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getString(getString(R.string.default_call_number_key),getString(R.string.text_none))));

        return  rootView;
    }

    @Override
    public void onDestroy() {
        // The call is stopped before the fragment tears down; the receiver is unregistered after
        // super.onDestroy.
        stopCall();
        super.onDestroy();
        getActivity().unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResultAvailable(ActivationException ae) {
        // For example, a CodedException with message "timeout" gives "Measurement failed, reason:
        // timeout"; a null or other exception keeps the base text.
        String msg = "Measurement failed";
        if(ae != null && ae instanceof CodedException){
            msg += ", reason: "+ae.getMessage();
        }
        Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_SHORT).show();
        // Re-enables the start button and releases the service so another attempt can start.
        startButton.setEnabled(true);
        stopCall();
    }

    @Override
    public boolean canHandleBack() {
        // Always claims the back press, and handleBack does nothing.
        return true;
    }

    @Override
    public void handleBack() {

    }

    @Override
    public PagerCallback getChildHandler() {
        //We are just going to return the simplest handler
        return this;
    }
    /**
     * StatusReceiver listens to notification status broadcasts from
     * {@link NotificationListenerForStartButton}
     * and updates the start button style depending on if the notifications are visible or not
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // The intent's contents are ignored; only the shared static notification flag decides
            // the new style.
            rootView.findViewById(R.id.call_start_btn).invalidate();
            // styleButton's return value replaces the field, so later calls style whatever button
            // it returned.
            CallFragment.this.startButton = ButtonStyler.styleButton(
                    (Button) CallFragment.this.startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive.booleanValue());

        }
    }
}
