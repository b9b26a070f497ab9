/*
 * Shows the W3C web test settings screen, or only the additional websites setting when the
 * launching intent carries the ADDITIONALWEBPAGESSETTING extra. Clicking the additional website
 * preference opens a WebPageDialog whose cancel just dismisses it. The shared preference listener
 * is registered when the fragment resumes and removed when it pauses.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.view.WebPageDialog;

import net.telephony.NetworkUtils;

public class WebW3CInternalFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private SharedPreferences preferences;

    public static WebW3CInternalFragment newInstance() {
        WebW3CInternalFragment frag = new WebW3CInternalFragment();
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        View view = getView();
        // Converts -16 dp to pixels; at density 2 this is -32, so the padding below becomes left
        // 18, top 20, right -32 and bottom 20 pixels.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
        view.setPadding(50 + leftPadding, 20, leftPadding, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.getMcc(getActivity().getApplicationContext());
        addPreferencesFromResource(R.xml.webtest_w3c_settings);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        findPreference(getString(R.string.w3c_additional_website_key))
                .setOnPreferenceClickListener(this);

        // The full screen has already been loaded, so after the replacement the listener must be
        // attached again to the new preference object.
        if (getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey("ADDITIONALWEBPAGESSETTING")) {
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.settings_web_w3c_additional);
            findPreference(getString(R.string.w3c_additional_website_key))
                    .setOnPreferenceClickListener(this);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false, so the click is not marked as handled and the preference's default click
        // handling still runs after the dialog opens.
        if (preference.hasKey()) {
            if (preference.getKey().equals(getString(R.string.w3c_additional_website_key))) {

                WebPageDialog webPageDialog = new WebPageDialog(getActivity(), true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                webPageDialog.show();
            } else if (preference.getKey().equals(getString(R.string.w3c_additional_website_key))) {
                WebPageDialog webPageDialog = new WebPageDialog(getActivity(), true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                webPageDialog.show();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are delivered only while the fragment
        // is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

}
