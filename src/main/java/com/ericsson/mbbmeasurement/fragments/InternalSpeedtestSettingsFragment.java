/*
 * Shows the speed-test preference screen, fills its server list from the DNS server configs for
 * the current mcc, and keeps the stored server, the technology summary and a pair of check boxes
 * in step through a shared-preferences listener. onCreate inflates the screen and hooks clicks on
 * the server list. onResume registers the listener and runs loadServers, which builds entries and
 * entryValues and marks the stored server. A click on the server list opens a custom dialog whose
 * pick is written to preferences, and the listener then calls applyServerSelection. The server
 * code reads entries by index, so loadServers must have filled it first.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.telephony.NetworkUtils;

import com.ericsson.android.network.common.model.ServerAddress;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.ServerConfigs;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * This fragment is used to allow settings for the server selection and Download & Upload configuration options
 */
public class InternalSpeedtestSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Default shared preferences, set in onCreate; every handler below reads and writes the
     * selection through it, so none of them may run before onCreate.
     */
    private SharedPreferences prefs;
    /**
     * Parallel arrays rebuilt by loadServers on each resume: entries[i] is the label shown for
     * entryValues[i], the server address string that gets stored. Both are null until the first
     * resume.
     */
    private CharSequence[] entries, entryValues;
    private ListPreference serverPreference;
    /**
     * Row checked when the custom server dialog opens; it starts at 0 and changes only when a row
     * in that dialog is picked, not when applyServerSelection marks one.
     */
    private int selectedIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // Converts -16 dp to pixels, truncated toward zero; at a density of 2.0 this gives -32, so
        // the left padding is 18 px and the right -32 px, while 50 and 20 are raw pixels not
        // scaled by density.
        int ab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
        v.setPadding(ab + 50, 20, ab, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_speedtest);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Sets the technology summary once at creation; later changes refresh it through
        // onSharedPreferenceChanged.
        updateTechnologySummary();

        serverPreference = (ListPreference) getPreferenceScreen()
                .findPreference(getString(R.string.servers_addresses_selection_key));
        // Lets onPreferenceClick replace the list's own dialog with showServerDialog once servers
        // are loaded.
        serverPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the removal done in onPause so the listener is not left on the shared
        // preferences after the fragment is gone.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.hasKey() &&
                preference.getKey().equals(getString(R.string.servers_addresses_selection_key))) {
            // The list preference opens its own dialog before this runs. With a server list only
            // the custom one is kept; without one the list's internet_required dialog is.
            if (entries != null && entries.length > 0) {
                if (serverPreference.getDialog() != null) {
                    serverPreference.getDialog().dismiss();
                }
                showServerDialog();
            }
        }

        // Returning false leaves the click unconsumed, so the rest of the preference click
        // handling still runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so preference changes update the screen only
        // while it is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Reloads on every resume so the list follows the current mcc and exists before any click
        // on the server preference.
        loadServers();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        // Keys for periodic measurement and timing change nothing on screen; keys not listed in
        // this chain are ignored as well.
        if(key.equals(getString(R.string.periodic_measurement_key)) ||
                key.equals(getString(R.string.delay_time_key)) ||
                key.equals(getString(R.string.start_time_key)) ||
                key.equals(getString(R.string.end_time_key))) {
            // these keys need no update of the screen
        } else if(key.equals(getString(R.string.consecutive_measurements_key))) {
            // Unchecking consecutive measurements disables the count preference; since this runs
            // only on a change, its state on opening is whatever the inflated screen set.
            boolean checked = p.getBoolean(getString(R.string.consecutive_measurements_key), false);
            setConsecutiveEnabled(checked);
        } else if(key.equals(getString(R.string.ud_prot_key))) {
            // ud_prot and sequential_ud_prot are kept opposite: checking ud_prot sets the
            // sequential box to false, which fires this listener again for that key; that call
            // sets ud_prot to true, which it already is, so nothing more is written.
            boolean checked = p.getBoolean(getString(R.string.ud_prot_key), false);
            updateSequentialUdCheckbox(checked);
        } else if(key.equals(getString(R.string.sequential_ud_prot_key))) {
            boolean checked = p.getBoolean(getString(R.string.sequential_ud_prot_key), false);
            updateUdProtCheckbox(checked);
        } else if(key.equals(getString(R.string.ud_selected_teck_key))) {
            updateTechnologySummary();
        } else if(key.equals(getString(R.string.servers_addresses_selection_key))) {
            // Reached after a pick in showServerDialog; re-marks the matching row and its summary.
            applyServerSelection();
        }
    }

    private void loadServers() {

        // The mobile country code chooses which server set ServerConfigs returns.
        String mcc = NetworkUtils.getMcc(getActivity().getApplicationContext());

        try {
            Map<String, ServerAddress> servers = ServerConfigs.loadDnsServers(getActivity(), mcc);
            // Sized from the map, so an empty map leaves both arrays with length zero and leads to
            // the internet_required branch below.
            entries = new String[servers.size()];
            entryValues = new String[servers.size()];
            int index = 0;
            for (String locale : servers.keySet()) {

                // Map keys are used as country codes; for the key de the label becomes Germany,
                // then Germany (Frankfurt) after decoration.
                String country = new Locale("en", locale).getDisplayCountry(Locale.US);
                country = decorateServerName(locale, country);

                // The first key in the map's iteration order is always shown as Closest server,
                // because the default case of decorateServerName replaces the passed text; its
                // entryValue is still that server's address.
                if (index == 0) {
                    String defaultServerName = "default";
                    country = decorateServerName(defaultServerName, new ServerAddress().toString());
                }

                entries[index] = country;
                // This address string is what gets stored on a pick and later matched by substring
                // in applyServerSelection and selectMatchingServer.
                entryValues[index] = servers.get(locale).toString();
                ++index;
            }

            if (entries != null && entries.length > 0) {
                serverPreference.setEntries(entries);
                serverPreference.setEntryValues(entryValues);
                // Only reached with at least one entry, which applyServerSelection and
                // selectMatchingServer need because they read index 0.
                applyServerSelection();
            } else {
                // With no servers the list keeps its old entries, its own dialog shows the
                // internet_required title, and onPreferenceClick does not open the custom dialog.
                serverPreference.setDialogTitle(R.string.internet_required);
            }
        } catch (JSONException e) {
            // The exception is only printed; as setEntries comes after the loop, the list
            // preference gets no new entries in this case.
            e.printStackTrace();
        }
    }

    private void updateTechnologySummary() {
        Preference selectedTeckPref = findPreference(getString(R.string.ud_selected_teck_key));
        // A list preference stores its value as a string, so it is parsed back to an int here;
        // with nothing stored the default 1 is used.
        String value = prefs.getString(getString(R.string.ud_selected_teck_key), "1");
        selectedTeckPref.setSummary(NetworkUtils.getProtocolName(Integer.valueOf(value)));
    }

    /**
     * Shows a single-choice list of the loaded server labels in the Dark_Dialog theme; entries
     * must be non-null, which onPreferenceClick checks before calling this.
     */
    private void showServerDialog() {
        ContextThemeWrapper stylishPopupContext = new ContextThemeWrapper(
                getActivity(),
                R.style.Dark_Dialog);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(stylishPopupContext);

        builder.setTitle(
                        getString(R.string.servers_addresses_selection_title))
                .setSingleChoiceItems(entries, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedIndex = which;
                                // Storing the address under the server key fires
                                // onSharedPreferenceChanged, which calls applyServerSelection to
                                // move the list value and summary to the chosen row.
                                prefs.edit().putString(getString(R.string.servers_addresses_selection_key),
                                        String.valueOf(entryValues[which])).apply();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Used while the first-time flag is missing or false. If the stored address has the same
     * scheme as the first entry, index 0 is chosen and the flag set to true; otherwise the first
     * entry whose address occurs inside the stored string is chosen, and with no match the list
     * stays unchanged.
     */
    private void selectMatchingServer() {
        String lastSelection = prefs.getString(getString(R.string.servers_addresses_selection_key), "");
        ServerAddress preferredServer = new ServerAddress(lastSelection);
        ServerAddress closestServer = new ServerAddress(String.valueOf(entryValues[0]));
        if(preferredServer.getScheme().equals(closestServer.getScheme())) {
            serverPreference.setValueIndex(0);
            serverPreference.setSummary(entries[0]);
            // Once this is true, applyServerSelection skips this method and matches by substring
            // only.
            prefs.edit().putBoolean(getString(R.string.servers_addresses_selection_first_time_closest_check), true).apply();
        } else {
            for (int i = 0; i < entryValues.length; i++) {
                if (lastSelection.contains(entryValues[i]))
                {
                    serverPreference.setValueIndex(i);
                    serverPreference.setSummary(entries[i]);
                    return;
                }
            }
        }
    }

    /**
     * Marks the row matching the stored server and shows its label as the summary. Nothing stored
     * selects index 0; a flag of true matches by substring; otherwise selectMatchingServer
     * decides. entries must hold at least one element.
     */
    private void applyServerSelection() {
        if(!prefs.contains(getString(R.string.servers_addresses_selection_key))) {
            serverPreference.setValueIndex(0);
            serverPreference.setSummary(entries[0]);
        } else {
            if (prefs.contains(getString(R.string.servers_addresses_selection_first_time_closest_check))) {
                boolean alredyChecked = prefs.getBoolean(getString(R.string.servers_addresses_selection_first_time_closest_check), false);
                if (alredyChecked) {
                    String lastSelection = prefs.getString(getString(R.string.servers_addresses_selection_key), "");
                    // The first entry whose address is contained in the stored string wins, so if
                    // one address is a prefix of a later one the earlier is chosen; with no match
                    // the value and summary stay as they were.
                    for (int i = 0; i < entryValues.length; i++) {
                        if (lastSelection.contains(entryValues[i])) {
                            serverPreference.setValueIndex(i);
                            serverPreference.setSummary(entries[i]);
                            return;
                        }
                    }
                } else {
                    selectMatchingServer();
                }
            } else {
                selectMatchingServer();
            }
        }
    }

    /**
     * Adds a city to the country label by case-insensitive key; us, us2 and default replace the
     * whole label, sg adds nothing, and any other key returns the label as given.
     */
    private String decorateServerName(String locale, String country)
    {
        if (locale.equalsIgnoreCase("au")) {
            country += " (Sydney)";
        } else if (locale.equalsIgnoreCase("br")) {
            country += " (Sao Paulo)";
        } else if (locale.equalsIgnoreCase("ca")) {
            country += " (Montreal)";
        } else if (locale.equalsIgnoreCase("de")) {
            country += " (Frankfurt)";
        } else if (locale.equalsIgnoreCase("in")) {
            country += " (Mumbai)";
        } else if (locale.equalsIgnoreCase("jp")) {
            country += " (Tokyo)";
        } else if (locale.equalsIgnoreCase("us")) {
            country = "US (N. California)";
        } else if (locale.equalsIgnoreCase("us2")) {
            country = "US (N. Virginia)";
        } else if (locale.equalsIgnoreCase("cn")) {
            country += " (Beijing)";
        } else if (locale.equalsIgnoreCase("sg")) {
            country += "";
        } else if (locale.equalsIgnoreCase("default")) {
            country = "Closest server";
        }

        return country;
    }

    /**
     * Sets the sequential box to the opposite of ud_prot; the check box persists its new state,
     * which fires the listener for the sequential key.
     */
    private void updateSequentialUdCheckbox(boolean checked) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        CheckBoxPreference sequentialUdPref = (CheckBoxPreference)preferenceScreen
                .findPreference(getString(R.string.sequential_ud_prot_key));

        sequentialUdPref.setChecked(!checked);
    }

    private void setConsecutiveEnabled(boolean enabled) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Preference consecutiveNoPref = preferenceScreen
                .findPreference(getString(R.string.consecutive_measurements_no_key));

        consecutiveNoPref.setEnabled(enabled);
    }

    /**
     * Mirror of updateSequentialUdCheckbox: ud_prot is set to the opposite of the sequential box.
     */
    private void updateUdProtCheckbox(boolean checked) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        CheckBoxPreference udProtPref = (CheckBoxPreference)preferenceScreen
                .findPreference(getString(R.string.ud_prot_key));

        udProtPref.setChecked(!checked);
    }
}
