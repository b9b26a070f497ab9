/*
 * Settings screen for automotive options, built from the settings_automotive XML and backed by the
 * default shared preferences. It keeps a GPS check box in step with the device's location state.
 * While the box is checked, any preference change prompts the user to enable GPS, and on resume
 * the box is cleared if GPS is off. The delta constraint check box is taken off the screen once
 * the activity exists. Android calls onCreate, onActivityCreated and onResume in that order, so
 * both check box fields are set before onResume reads them.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ericsson.mbbmeasurement.R;

@SuppressWarnings("deprecation")


public class InternalAutomotiveSettingsFragment extends PreferenceFragment
		implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	private SharedPreferences preferences;
	private CheckBoxPreference gpsToggle;
	private CheckBoxPreference deltaConstraintPreference;
 
 
	/**
	 * Only when GPS is off does this show a toast and open the system location settings with
	 * request code 1. Any exception is logged rather than thrown.
	 */
	private void promptEnableGps() {
		try {
			
			if (!isGpsEnabled()) {
				Toast.makeText(getContext(), getString(R.string.turn_gps_on_msg), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			Log.e("Automotive: ", e.getMessage());
		}
	}

	public static InternalAutomotiveSettingsFragment newInstance() {
		return new InternalAutomotiveSettingsFragment();
	}

	private boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		// Converts -16 dp to pixels, for example -32 at density 2. The left edge gets 50 more
		// pixels (18 here), the right keeps -32, and top and bottom get 20.
		int normalizePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
		int rightPadding = normalizePadding;
		int leftForExpIcon = normalizePadding + 50;
		v.setPadding(leftForExpIcon, 20, rightPadding, 20);
		
		this.gpsToggle = (CheckBoxPreference) this.findPreference(
				getString(R.string.automotive_settings_key));
		this.deltaConstraintPreference = (CheckBoxPreference) this.findPreference(
				getString(R.string.delta_constraint_key));
		this.getPreferenceScreen().removePreference(deltaConstraintPreference);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_automotive);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(
				getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
 	}

	@Override
	public void onResume() {
		super.onResume();
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Clearing the box here fires a preference change, but the listener then sees the box
		// unchecked and does not prompt.
		if (this.gpsToggle.isChecked() && !isGpsEnabled()) {
			this.gpsToggle.setChecked(false);
		}	 
	}
 
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is not checked, so a change to any preference prompts while the GPS box is
		// checked.
		if (this.gpsToggle.isChecked() ) {
			promptEnableGps();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		 
		return false;
	}
	 

}
