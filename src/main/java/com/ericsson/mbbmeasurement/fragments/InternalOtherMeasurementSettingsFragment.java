/*
 * Settings screen for additional measurement options, built from the settings_other_measurements
 * XML and then pruned by license flags. When the matching flag is off, the automotive entry, the
 * event-level info check box, or both packet-capture entries (the dump toggle and the dump folder
 * size limit) are removed. Turning the dump check box on raises a non-cancelable confirmation
 * dialog. Cancelling it, or destroying the view while it is still showing, sets the box back to
 * unchecked. The dialog field holds the most recent dialog so the button lambdas and onDestroyView
 * can reach it.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.newcommon.components.SeekbarPreference;

@SuppressWarnings("deprecation")
public class InternalOtherMeasurementSettingsFragment extends PreferenceFragment
		implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	private SharedPreferences preferences;
	/**
	 * Most recently created capture confirmation dialog, which stays null until the dump box is
	 * first checked.
	 */
	AlertDialog dialog;

	public static InternalOtherMeasurementSettingsFragment newInstance() {
		return new InternalOtherMeasurementSettingsFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		int normalizePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
		int rightPadding = normalizePadding;
		int leftForExpIcon = normalizePadding + 50;
		v.setPadding(leftForExpIcon, 20, rightPadding, 20);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_other_measurements);

		if (!AppPreferences.getInstance(getActivity()).getLicense().isAutomotiveFlag()) {
			String string = getResources().getString(R.string.enable_automotive_preference_screen_key);
			Preference findPreference = findPreference(string);
			getPreferenceScreen().removePreference(findPreference);
		}
		
		if (!AppPreferences.getInstance(getActivity()).getLicense().isMediaVideoEventsFlag()) { 
			String string = getResources().getString(R.string.enable_event_level_info_key);
			CheckBoxPreference findPreference = (CheckBoxPreference) findPreference(string);
			getPreferenceScreen().removePreference(findPreference);
		}
		
		if (!AppPreferences.getInstance(getActivity()).getLicense().isPcapCapturingFlag()) {
			String string = getResources().getString(R.string.dump_folder_size_limit);
			SeekbarPreference findPreference = (SeekbarPreference) findPreference(string);
			getPreferenceScreen().removePreference(findPreference);
			
			String dumpKey = getResources().getString(R.string.enable_dump);
			CheckBoxPreference dumpPreference = (CheckBoxPreference) findPreference(dumpKey);
			getPreferenceScreen().removePreference(dumpPreference);
		}

		// Assigned after the pruning; onResume registers this fragment on it.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog still open at this point was never confirmed, so the dump box is reset to
		// unchecked.
		if ( dialog != null && dialog.isShowing()) {
			CheckBoxPreference capturePcapPreference =(CheckBoxPreference) findPreference(getString(R.string.enable_dump));
			capturePcapPreference.setChecked(false);
		}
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
		// Only the dump key is handled, and changes to other preferences are ignored.
		if (key.equals(getString(R.string.enable_dump))) {
			CheckBoxPreference capturePcapPreference = (CheckBoxPreference) findPreference(getString(R.string.enable_dump));

			// Unchecking, including the reset done by the cancel button, also lands here but fails
			// this test, so no second dialog appears.
			if (capturePcapPreference.isChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
						R.style.Dark_Dialog));
				// The dialog is not cancelable, so the user must pick a button: OK keeps the box
				// checked and Cancel unchecks it.
				builder.setTitle(getString(R.string.enable_tcpdump)).setMessage(getString(R.string.capture_pcap_content))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), (di, i) -> {
							dialog.dismiss();
						}).setNegativeButton(getString(R.string.cancel), (di, i) -> {

							capturePcapPreference.setChecked(false);
							dialog.dismiss();
						});

				// The dialog is stored in the field before it is shown so that both button
				// lambdas, which read the field, dismiss this dialog.
				dialog = builder.create();
				dialog.show();

			}
		}
	}
}
