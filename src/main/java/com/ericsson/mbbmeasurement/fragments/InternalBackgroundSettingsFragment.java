/*
 * Settings screen for background options, built from the settings_background XML, whose
 * delete-data entry lets the user ask by email for their data to be removed. A click on that entry
 * opens a confirmation dialog. Its positive button calls sendDeleteDataEmail, which either hands a
 * prepared message to an email app and closes the dialog, or reports that no email client exists
 * and leaves the dialog open. The fragment registers as a change listener on resume and
 * unregisters on pause, but it ignores preference changes.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import net.telephony.NetworkUtils;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

@SuppressWarnings("deprecation")
public class InternalBackgroundSettingsFragment extends PreferenceFragment
		implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	private SharedPreferences preferences;

	public static InternalBackgroundSettingsFragment newInstance() {
		return new InternalBackgroundSettingsFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		// Same padding as the other settings screens: -16 dp in pixels on the right, that value
		// plus 50 on the left, and 20 pixels at top and bottom.
		int normalizePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getResources().getDisplayMetrics());
		int rightPadding = normalizePadding;
		int leftForExpIcon = normalizePadding + 50;
		v.setPadding(leftForExpIcon, 20, rightPadding, 20);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_background);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		Preference backgroundDataPreference = findPreference(getString(R.string.delete_background_data_key));
		// Only this entry is wired to onPreferenceClick here, and that method still checks the key
		// before acting.
		backgroundDataPreference.setOnPreferenceClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.hasKey()) {
			if (preference.getKey().equals(getString(R.string.delete_background_data_key))) { 
				
				final AlertDialogView dialog = DialogFactory.createMessageDialog(getActivity(),
						getString(R.string.delete_background_data_dialog_title),
						getString(R.string.delete_background_data_dialog_summary));
				
				// Button slot 3 carries the send action, and the dialog is dismissed only when an
				// email app accepted the intent.
				dialog.setButtonWithListener(3, getString(R.string.delete_background_data_dialog_positive_button), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(sendDeleteDataEmail()) {
							dialog.dismiss();
						} else {
							Toast toast = Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT);
							toast.show();
						}
						
					}
				});
				dialog.setButton(1, getString(R.string.no));
				dialog.show();
			}
		}
		// Returning false leaves the default click handling in place.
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

	private boolean sendDeleteDataEmail() {
		// This stays empty when the package lookup fails, so the message body then ends with an
		// empty version.
		String versionName = "";
		boolean isAvailableEmailApp = false;
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		        "mailto","privacy@measurement.example", null));
		// The subject embeds whatever NetworkUtils.getImsi returns for this activity.
		intent.putExtra(Intent.EXTRA_SUBJECT, "Delete user data for user with imsi " + NetworkUtils.getImsi(getActivity()));
		intent.putExtra(Intent.EXTRA_TEXT, "The request was made from Network performance test " + versionName);
		// resolveActivity returns null when no installed app handles a mailto send. In that case
		// nothing starts and false is returned.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			isAvailableEmailApp = true;
			getActivity().startActivity(intent);
		}
		return isAvailableEmailApp;
	}
}
