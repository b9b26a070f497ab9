/*
 * Edits a server name and location pair for the Ookla test and writes it to the application's
 * AppSettings. onCreateView reads two settings values and uses them to prefill the fields or show
 * hints. It then attaches watchers that keep the location field disabled while both fields are
 * empty. saveServer runs when either field's keyboard Done action fires or when both fields are
 * cleared, and it persists only a consistent pair: both set or both empty. OoklaTabsFragment reads
 * the fields through the two getters to refuse leaving the tab while exactly one is filled.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.google.android.material.textfield.TextInputLayout;

public class OoklaConfigFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler {

    private View rootView;
    /**
     * Both fields are null until onCreateView runs, and the getters hand them out as they are, so
     * callers must handle null before the view exists.
     */
    private EditText serverNameInput;
    private EditText serverLocationInput;

    @Override
    public void handleBack() {
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    /**
     * The location field becomes enabled as soon as the name has text. When the name is emptied,
     * the location field stays enabled only while it still holds text, so a typed location is
     * never locked.
     */
    private void watchServerName()
    {
        serverNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (serverNameInput.getText().length() != 0){
                    serverLocationInput.setEnabled(true);
                }else{
                    if(serverLocationInput.getText().length() != 0){
                        serverLocationInput.setEnabled(true);
                    }else{
                        serverLocationInput .setEnabled(false);
                    }
                }

            }
        });
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    public static OoklaConfigFragment newInstance() {
        return new OoklaConfigFragment();
    }
    /**
     * Read by the tabs container to validate the pair before switching away; returns null until
     * the view is created.
     */
    public EditText getServerLocationInput() {
        return serverLocationInput;
    }

    public EditText getServerNameInput() {
        return serverNameInput;
    }

    public void saveServer(){
        String servName = serverNameInput.getText().toString();
        String servLocation = serverLocationInput.getText().toString();

        // Trimming first makes whitespace-only input count as empty. For example, name "  " with
        // location "Lab" matches neither condition below, and nothing is saved.
        servName = servName.trim();
        servLocation = servLocation.trim();

        //save only when both fields are empty (clearing the server) or both have a value
        if (servName.length() == 0 && servLocation.length() ==0
                || servName.length() != 0 && servLocation.length()!= 0){
                // Both values are written even when empty, so clearing both fields overwrites the
                // stored pair with two empty strings. getActivity() is non-null only while the
                // fragment is attached.
                AppSettings appCfg = ((MyApplication) getActivity().getApplication()).getAppConfig();
                appCfg.setSimSerial(servName);
                appCfg.setNetworkType(servLocation);
                // The toast appears on every accepted save, including the cleared case.
                Toast.makeText(getContext(), "Server Name and Location saved.", Toast.LENGTH_SHORT).show();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ookla_config_fragment, container, false);

        // These two values decide the initial field state below. A mixed pair, one empty and one
        // set, matches neither branch, so no text from settings is put into the fields.
        final AppSettings appCfg = ((MyApplication) getActivity().getApplication()).getAppConfig();
        String servName = appCfg.getInstallSource();
        String servLocation = appCfg.getBuildNumber();

        serverNameInput = (EditText) rootView.findViewById(R.id.txtInputEditTxt_serverName);
        serverLocationInput = (EditText) rootView.findViewById(R.id.txtInputEditTxt_serverLocation);


        //both variables have no value, it is the initial version of the page
        if (servName.length() == 0 && servLocation.length() ==0){

            ((TextInputLayout) rootView.findViewById(R.id.txtInput_serverName_container)).setHint(getString(R.string.ookla_server_name_hint));
            ((TextInputLayout) rootView.findViewById(R.id.txtInput_serverLocation_container)).setHint(getString(R.string.ookla_server_location_hint));

            //make serverLocation edittext disable initially
            serverLocationInput.setEnabled(false);

            //a server is already saved
        }else if (servName.length() != 0 && servLocation.length()!= 0){

            // Text is set before any watcher is attached, so this prefill does not trigger
            // saveServer or the enable logic.
            serverNameInput.setText(servName);
            serverLocationInput.setText(servLocation);

            //allow editing both editforms
            serverLocationInput.setEnabled(true);
        }


        watchServerName();

        // Only the both-empty case acts here: it disables the location field and saves. Clearing
        // both fields by hand therefore erases the stored server without pressing Done.
        serverLocationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(serverLocationInput.getText().length() == 0 && serverNameInput.getText().length() == 0){
                       serverLocationInput.setEnabled(false);
                       //both fields cleared: save the empty server
                        saveServer();
                }

            }
        });

        serverNameInput .setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on either field saves. saveServer drops an inconsistent pair, such as a
                // name with no location, without any message.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveServer();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs after the save.
                return false;
            }
        });

        serverLocationInput .setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveServer();
                }
                return false;
            }
        });
        return rootView;
    }
}
