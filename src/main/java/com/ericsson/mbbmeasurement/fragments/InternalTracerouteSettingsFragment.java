/*
 * Shows the traceroute preference screen with a server list built from the DNS server configs for
 * the current mcc, a ping IP picker that reuses that list, and a pair of check boxes kept
 * opposite. onCreate inflates the screen and hooks clicks on the server list and on the IP
 * selection box. onResume registers the change listener and runs loadServers, which fills entries
 * and entryValues and marks the stored server. A pick in a custom dialog is written to preferences
 * and the listener then updates the screen. Both dialogs share selectedIndex, and the server code
 * needs loadServers to have run first.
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
 * This fragment is used to allow settings for the Internal traceroute test options
 */
public class InternalTracerouteSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Default shared preferences, set in onCreate and used by every handler below for the
     * traceroute server, ping IP and check-box keys.
     */
    private SharedPreferences prefs;
    /**
     * Parallel arrays rebuilt by loadServers on each resume: entries[i] labels entryValues[i], the
     * address string that is stored. Both dialogs read them; they are null until the first resume.
     */
    private CharSequence[] entries, entryValues;
    private ListPreference serverPreference;
    /**
     * Checked row when either dialog opens; shared by the server and ping IP dialogs, so a pick in
     * one moves the mark shown by the other.
     */
    private int selectedIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        // -16 dp in pixels, truncated; at density 1.5 it is -24, so the left padding is 26 px and
        // the right -24 px.
        int ab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
        v.setPadding(ab + 50, 20, ab, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_traceroute);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        serverPreference = (ListPreference) getPreferenceScreen()
                .findPreference(getString(R.string.servers_addresses_selection_traceroute_key));
        serverPreference.setOnPreferenceClickListener(this);
        // Clicking the IP selection box toggles it and also opens the ping IP dialog through
        // onPreferenceClick.
        findPreference(getString(R.string.ip_selection_key)).setOnPreferenceClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the removal from onPause so no listener is left on the shared preferences once
        // the fragment is gone.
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
        if (preference.hasKey()) {
            if (preference.getKey().equals(getString(R.string.servers_addresses_selection_traceroute_key))) {
                // The list preference opens its own dialog before this runs. With a server list
                // only the custom one is kept; without one the list's internet_required dialog is.
                if (entries != null && entries.length > 0) {
                    if (serverPreference.getDialog() != null) {
                        serverPreference.getDialog().dismiss();
                    }
                    showTracerouteServerDialog();
                }
            } else if (preference.getKey().equals(getString(R.string.ip_selection_key))) {
                // The ping IP choice is offered from the same server labels as the traceroute
                // list.
                showIpSelectionDialog();
            }
        }

        // Returning false leaves the click unconsumed, so later click handling on the screen still
        // runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Active only between onResume and onPause, so the screen reacts to changes only while
        // shown.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Runs on every resume so the list follows the current mcc and is built before any click
        // on the server preference.
        loadServers();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        if(key.equals(getString(R.string.servers_addresses_selection_traceroute_key))) {
            // A pick in showTracerouteServerDialog lands here; a ping IP pick has no case in this
            // chain, so it changes nothing on screen.
            applyServerSelection();
        } else if(key.equals(getString(R.string.servers_addresses_key))) {
            // servers_addresses and ip_selection are kept opposite: checking one unchecks the
            // other, which fires this listener again; that second call sets the first box to the
            // value it already has, so nothing more is written.
            boolean checked = p.getBoolean(getString(R.string.servers_addresses_key), false);
            updateIpSelectionCheckbox(checked);
        } else if(key.equals(getString(R.string.ip_selection_key))) {
            boolean checked = p.getBoolean(getString(R.string.ip_selection_key), false);
            updateServersAddressesCheckbox(checked);
        }
    }

    private void loadServers() {

        // The mobile country code picks the server set ServerConfigs returns.
        String mcc = NetworkUtils.getMcc(getActivity().getApplicationContext());

        try {
            Map<String, ServerAddress> servers = ServerConfigs.loadDnsServers(getActivity(), mcc);
            // Sized from the map; an empty map gives zero-length arrays and the internet_required
            // branch below.
            entries = new String[servers.size()];
            entryValues = new String[servers.size()];
            int index = 0;
            for (String locale : servers.keySet()) {

                // Keys are treated as country codes; for jp the label becomes Japan, then Japan
                // (Tokyo) after decoration.
                String country = new Locale("en", locale).getDisplayCountry(Locale.US);
                country = decorateServerName(locale, country);

                // Whatever key comes first in the map's iteration is labelled Closest server,
                // because the default case of decorateServerName replaces the passed text; its
                // value is still that server's address.
                if (index == 0) {
                    String defaultServerName = "default";
                    country = decorateServerName(defaultServerName, new ServerAddress().toString());
                }

                entries[index] = country;
                // These strings are stored on a pick and matched by substring when the selection
                // is restored.
                entryValues[index] = servers.get(locale).toString();
                ++index;
            }

            if (entries != null && entries.length > 0) {
                serverPreference.setEntries(entries);
                serverPreference.setEntryValues(entryValues);
                // Only reached with at least one entry, as applyServerSelection reads index 0.
                applyServerSelection();
            } else {
                // With no servers the list keeps its old entries, its own dialog shows
                // internet_required, and the custom dialog is not opened.
                serverPreference.setDialogTitle(R.string.internet_required);
            }
        } catch (JSONException e) {
            // The exception is only printed; setEntries comes after the loop, so the list gets no
            // new entries.
            e.printStackTrace();
        }
    }

    private void showIpSelectionDialog() {

        ContextThemeWrapper stylishPopupContext = new ContextThemeWrapper(
                getActivity(),
                R.style.Dark_Dialog);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(stylishPopupContext);

        // The choice is stored as the ping IP, the chosen server's address string; the IP
        // selection key itself holds the check box.
        builder.setTitle(
                        getString(R.string.ping_ip_title))
                .setSingleChoiceItems(entries, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shared with the traceroute dialog, so that dialog then opens
                                // with this row checked too.
                                selectedIndex = which;
                                prefs.edit().putString(getString(R.string.ping_ip_key),
                                        String.valueOf(entryValues[which])).apply();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Same single-choice list as the ping IP dialog, titled for traceroute; entries must be
     * non-null, which onPreferenceClick checks.
     */
    private void showTracerouteServerDialog() {
        ContextThemeWrapper stylishPopupContext = new ContextThemeWrapper(
                getActivity(),
                R.style.Dark_Dialog);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(stylishPopupContext);

        builder.setTitle(
                        getString(R.string.servers_addresses_selection_traceroute_title))
                .setSingleChoiceItems(entries, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedIndex = which;
                                // Writing the traceroute key fires onSharedPreferenceChanged,
                                // which calls applyServerSelection to move the list value and
                                // summary to this row.
                                prefs.edit().putString(getString(R.string.servers_addresses_selection_traceroute_key),
                                        String.valueOf(entryValues[which])).apply();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Marks the row matching the stored traceroute server and shows its label. Nothing stored
     * selects index 0; a closest-check flag of true matches by substring; otherwise
     * selectMatchingServer decides. entries must hold at least one element.
     */
    private void applyServerSelection() {
        if(!prefs.contains(getString(R.string.servers_addresses_selection_traceroute_key))) {
            serverPreference.setValueIndex(0);
            serverPreference.setSummary(entries[0]);
        } else {
            if (prefs.contains(getString(R.string.servers_addresses_selection_traceroute_first_time_closest_check))) {
                boolean alredyChecked = prefs.getBoolean(getString(R.string.servers_addresses_selection_traceroute_first_time_closest_check), false);
                if (alredyChecked) {
                    String lastSelection = prefs.getString(getString(R.string.servers_addresses_selection_traceroute_key), "");
                    // The first entry whose address occurs inside the stored string wins; no match
                    // leaves the list value and summary unchanged.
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
     * Used while the traceroute closest-check flag is missing or false. If the stored address has
     * the same scheme as the first entry, index 0 is chosen and the flag set to true; otherwise
     * the first entry contained in the stored string is chosen, and with none the list stays as it
     * was.
     */
    private void selectMatchingServer() {
        String lastSelection = prefs.getString(getString(R.string.servers_addresses_selection_traceroute_key), "");
        ServerAddress preferredServer = new ServerAddress(lastSelection);
        ServerAddress closestServer = new ServerAddress(String.valueOf(entryValues[0]));
        if(preferredServer.getScheme().equals(closestServer.getScheme())) {
            serverPreference.setValueIndex(0);
            serverPreference.setSummary(entries[0]);
            // From now on applyServerSelection matches by substring and skips this method.
            prefs.edit().putBoolean(getString(R.string.servers_addresses_selection_traceroute_first_time_closest_check), true).apply();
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
     * Adds a city to the label by case-insensitive key; us, us2 and default replace the label, sg
     * adds nothing, and other keys keep it as given.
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
     * Sets ip_selection to the opposite of servers_addresses; the box persists its new state,
     * which fires the listener for its key.
     */
    private void updateIpSelectionCheckbox(boolean checked) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        CheckBoxPreference ipSelectionPreference = (CheckBoxPreference)preferenceScreen
                .findPreference(getString(R.string.ip_selection_key));

        ipSelectionPreference.setChecked(!checked);
    }

    /**
     * Sets servers_addresses to the opposite of ip_selection, the other half of the pair.
     */
    private void updateServersAddressesCheckbox(boolean checked) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        CheckBoxPreference serversAddressesPref = (CheckBoxPreference)preferenceScreen
                .findPreference(getString(R.string.servers_addresses_key));

        serversAddressesPref.setChecked(!checked);
    }
}
