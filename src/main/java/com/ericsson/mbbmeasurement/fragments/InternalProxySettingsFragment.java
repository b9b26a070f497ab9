/*
 * Settings screen for proxy options, built from the settings_proxy XML and backed by the default
 * shared preferences. It registers itself as a change listener on resume and unregisters on pause.
 * Its change and click handlers take no action, so edits are simply stored by the preference
 * framework.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.ericsson.mbbmeasurement.R;

@SuppressWarnings("deprecation")
public class InternalProxySettingsFragment extends PreferenceFragment
		implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	private SharedPreferences preferences;

	public static InternalProxySettingsFragment newInstance() {
		return new InternalProxySettingsFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		// Converts -16 dp to pixels for the right padding, for example -48 at density 3. The left
		// padding adds 50 pixels (2 here), and top and bottom get 20.
		int normalizePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
		int rightPadding = normalizePadding;
		int leftForExpIcon = normalizePadding + 50;
		v.setPadding(leftForExpIcon, 20, rightPadding, 20);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_proxy);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.hasKey()) { 
		}
		// Returning false lets the framework handle every click as usual.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
