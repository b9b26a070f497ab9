/*
 * Shows an information screen of app, license, SIM, network and location details, and offers a
 * device detach. onCreateView inflates the layout and calls bindViews, which reads preferences,
 * DataSet and NetworkUtils, looks up every view and fills it. bindViews runs again on each resume
 * and on each shared preference change, so the text stays current. Location arrives through the
 * LocationTracker callback into the three coordinate fields, and on non-Wi-Fi networks a
 * SignalStrengthListener writes the RSSI text in dBm. The deactivate button opens a confirmation
 * dialog whose OK starts ActivationTask, which detaches in the background and, on HTTP 200,
 * records the detach and opens SplashActivity.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.activation.ActivationException;
import app.activation.ActivationNetwork;
import app.playback.metrics.AppUtils;
import app.location.LocationTracker;
import app.location.TrackerCallback;
import net.telephony.NetworkUtils;

import com.ericsson.android.network.common.model.DataSet;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.Main2Activity;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.SplashActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.view.LoadingDialog;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AboutUsFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler, View.OnClickListener, TrackerCallback,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Boolean extra keys that onClick puts on the Main2Activity intent, one per button, to mark
     * which page was asked for. DEACTIVATE_EXTRA never reaches an activity; it only selects the
     * dialog path in onClick.
     */
    public static final String LICENSE_INFO_EXTRA = "LICENSE_INFO";
    public static final String LEGAL_NOTICE_EXTRA = "LEGAL_NOTICE";
    public static final String ABOUT_SCREEN_EXTRA = "ABOUT_SCREEN";
    public static final String PRIVACY_EXTRA = "PRIVACY";
    public static final String DEACTIVATE_EXTRA = "DEACTIVATE";

    private TextView networkTypeText;
    private TextView cellIdText;
    private TextView rssiText;
    private TextView tokenStatusText;
    private TextView serverFetchText;
    private TextView longitudeText;
    private TextView latitudeText;
    private TextView altitudeText;

    /**
     * Created anew by each startLocationUpdates call and null before the first one, which is why
     * stopLocationUpdates checks it.
     */
    private LocationTracker locationProvider;
    /**
     * Created at the end of onCreateView; showProgress does nothing while it is still null.
     */
    private LoadingDialog progressView;
    private View rootView;
    /**
     * Set together with signalListener the first time bindViews sees a non-Wi-Fi network;
     * onDestroy needs both to stop listening.
     */
    TelephonyManager telephonyManager;
    SignalStrengthListener signalListener;

    private Button touButton;
    private Button legalNoticeButton;
    private Button privacyButton;
    private Button licenseInfoButton;
    private Button deactivateButton;
    private TextView appVersionText;
    private TextView activationCodeText;
    private TextView licenseTypeText;
    private TextView imsiText;
    private TextView mediaDrmText;
    private TextView mccText;
    private TextView mncText;
    private TextView iccIdText1;
    private TextView iccIdText2;

    String appVersion = "";

    /**
     * Last known coordinates from locationChanged; they stay 0 until the first fix, and bindViews
     * shows them as they stand.
     */
    double longitude = 0;
    double latitude = 0;
    double altitude = 0;

    /**
     * Holds the raw GSM reading first and then the dBm value computed from it, so its meaning
     * depends on when it is read.
     */
    int gsmSignalStrength = 0;

    /**
     * The account name becomes the single parameter of ActivationTask, which doInBackground reads
     * as strings[0].
     */
    private void startActivation() {
        String msisdn = AccountUtils.getAccountName(getContext());
        ActivationTask task = new ActivationTask();
        task.execute(msisdn);
    }

    /**
     * Runs the detach call off the main thread and hands any ActivationException to onPostExecute.
     * The HTTP status is kept in statusCode, which stays 0 when the call throws before returning.
     */
    class ActivationTask extends AsyncTask<String, Void, ActivationException> {
        int statusCode;

        @Override
        protected ActivationException doInBackground(String... strings) {
            String msisdn = strings[0];
            try {
                statusCode = ActivationNetwork.detachDevices(msisdn, getContext());
            } catch (ActivationException e) {
                // Returning the exception instead of throwing it lets onPostExecute, on the main
                // thread, show it in the error dialog.
                return e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ActivationException e) {
            showProgress(false);
            // Success depends only on HTTP 200. Any other code counts as failure, even without an
            // exception, and then the dialog reports the failed detach.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // The detach is recorded in preferences before the splash screen is opened.
                AppPreferences.getInstance(getContext()).setDetachPerformed(true);
                Intent intent = new Intent();
                intent.setClass(getContext(), SplashActivity.class);
                startActivity(intent);
            } else {
                // When no exception came back, for example a non-200 status returned normally, a
                // new ActivationException with the detach_failed text is built for the dialog.
                showErrorDialog(e != null ? e : new ActivationException(13, getString(R.string.detach_failed)));
            }
            super.onPostExecute(e);
        }
    }

    /**
     * Shows or hides the detach loading message. Both calls are skipped when progressView has not
     * been created yet.
     */
    public void showProgress(boolean show) {
        if (progressView != null) {
            if (show) {
                progressView.showLoadingMessage(getActivity(), getString(R.string.detach));
            } else {
                progressView.dismissLoading();
            }
        }
    }

    /**
     * Only OK starts the detach. setCancelable(false) stops a back press or an outside touch from
     * closing the dialog, so the user must pick one of the two buttons.
     */
    private void showDeactivationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.Dark_Dialog));
        Resources resources = getContext().getResources();
        alertDialog.setTitle(resources.getString(R.string.deactivation_title));
        alertDialog.setMessage(resources.getString(R.string.deactivation_subtitle));
        alertDialog.setPositiveButton(resources.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivation();
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Fills the two ICC-ID fields from the voice and data subscriptions; a null or empty value
     * shows "-".
     */
    private void updateSimInfo() {
        String iccId1String = NetworkUtils.getIccId(getContext(), NetworkUtils.SubscriptionType.VOICE);
        String iccId2String = NetworkUtils.getIccId(getContext(), NetworkUtils.SubscriptionType.DATA);

        if (iccId1String != null && !iccId1String.isEmpty()) {
            iccIdText1.setText(iccId1String);
        } else {
            iccIdText1.setText("-");
        }
        if (iccId2String != null && !iccId2String.isEmpty()) {
            iccIdText2.setText(iccId2String);
        } else {
            iccIdText2.setText("-");
        }
    }

    /**
     * Altitude is formatted with Locale.ENGLISH and three decimals, so 12.3456 shows as 12.346
     * with a dot in every device locale. Longitude and latitude use Double.toString and keep full
     * precision.
     */
    private void updateLocationViews() {
        longitudeText.setText(Double.toString(longitude));
        latitudeText.setText(Double.toString(latitude));
        altitudeText.setText(String.format(Locale.ENGLISH, "%.03f", altitude));
    }

    /**
     * Each call creates a new tracker and registers this fragment as its callback, so results come
     * back through locationChanged and locationPermissionNotGranted.
     */
    protected void startLocationUpdates() {
        locationProvider = new LocationTracker(getContext());
        locationProvider.setListener(this);
        locationProvider.startTracking();
    }

    protected void stopLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.stopTracking();
        }
    }

    /**
     * A denied permission is ignored, and the coordinates keep their last values, 0 if no fix
     * arrived.
     */
    @Override
    public void locationPermissionNotGranted() {
    }

    /**
     * The fix is stored even when the fragment is detached, but the views are written only while
     * an activity is attached; a later bindViews still shows the stored values.
     */
    @Override
    public void locationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        if (getActivity() != null) {
            updateLocationViews();
        }
    }

    /**
     * All five buttons share this handler, and the view id picks one extra. The deactivate case
     * never starts Main2Activity and opens the confirmation dialog instead. An id outside the
     * switch adds no extra and starts Main2Activity without one.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), Main2Activity.class);
        switch (view.getId()) {
            case R.id.tou_button:
                intent.putExtra(ABOUT_SCREEN_EXTRA, Boolean.TRUE);
                break;
            case R.id.legal_notice:
                intent.putExtra(LEGAL_NOTICE_EXTRA, Boolean.TRUE);
                break;
            case R.id.privacy_button:
                intent.putExtra(PRIVACY_EXTRA, Boolean.TRUE);
                break;
            case R.id.license_info:
                intent.putExtra(LICENSE_INFO_EXTRA, Boolean.TRUE);
                break;
            case R.id.deactivate:
                intent.putExtra(DEACTIVATE_EXTRA, Boolean.TRUE);
                break;
        }
        if (!intent.hasExtra(DEACTIVATE_EXTRA)) {
            startActivity(intent);
        } else {
            showDeactivationDialog();
        }
    }

    /**
     * bindViews assigns the button fields, so it has to run before the setOnClickListener calls
     * that follow. Location tracking starts here and is stopped in onDestroy.
     */
    @Override
    @SuppressLint("MissingPermission")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.about_us_fragment, container, false);
        setListener(this);
        if (getActivity() != null) {
            bindViews(rootView);
        }
        // Registered here and unregistered in onDestroy; any change to the default preferences
        // re-runs bindViews.
        PreferenceManager.getDefaultSharedPreferences(AboutUsFragment.this.getContext()).registerOnSharedPreferenceChangeListener(this);

        touButton.setOnClickListener(this);
        legalNoticeButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        licenseInfoButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);
        setActionBarTitle(getString(R.string.menu_drawer_about_us));
        startLocationUpdates();
        progressView = new LoadingDialog();
        return rootView;
    }

    /**
     * Reports that this fragment takes the back press; handleBack then does nothing with it.
     */
    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack() {
    }

    /**
     * Stops location tracking and unregisters the preference listener. LISTEN_NONE makes the
     * telephony listener receive no further signal updates.
     */
    @Override
    public void onDestroy() {
        stopLocationUpdates();
        PreferenceManager.getDefaultSharedPreferences(AboutUsFragment.this.getContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (signalListener != null && telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Re-binds on every resume, so values that changed while the screen was paused, such as
     * network type or token status, are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.menu_drawer_about_us));
        bindViews(getView());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (getActivity() != null) {
            bindViews(rootView);
        }
    }

    /**
     * Reads every value first, then looks up each view and writes to it. The views are looked up
     * again on each call, so the fields always point into the given root. The parameter hides the
     * field of the same name.
     */
    private void bindViews(View rootView) {
        Context context = getContext();
        appVersion = AppUtils.getVersionName(context);
        DataSet dataSet = new DataSet(context);
        String licenseType = AppPreferences.getInstance(context).getLicense().getLicenseType();

        // The text has the form "status (dd/MM/yyyy HH:mm)", with "-" for a missing status. A
        // missing update time defaults to 0, which formats as the start of the Unix epoch in the
        // device time zone.
        String tokenStatus = context.getSharedPreferences("credentialReceiverPrefs", Context.MODE_PRIVATE)
                .getString("KinesisTokenStatus", "-")
                + " ("
                + DateFormat.format("dd/MM/yyyy HH:mm",
                new Date(
                        context.getSharedPreferences("credentialReceiverPrefs", Context.MODE_PRIVATE)
                            .getLong("latestUpdateTimeKey", 0)))
                + ")";

        // The empty string prefix turns the CharSequence from DateFormat.format into a String. A
        // missing fetch time also shows the epoch start.
        String serverFetchTime = ""
                + DateFormat.format("dd/MM/yyyy HH:mm",
                new Date(PreferenceManager.getDefaultSharedPreferences(context)
                        .getLong("test_campaign_fetched_time", 0)));

        CharSequence cellIdString = String.valueOf(dataSet.getCellId());

        CharSequence rssiString;
        int rssi;
        // Only the Wi-Fi RSSI is read directly. For any other network the text starts at 0 until
        // the listener's first callback overwrites it.
        if ("WIFI".equals(dataSet.getNetworkType())) {
            rssi = dataSet.getWifiRssi();
        } else {
            rssi = 0;
            // On mobile networks the value is filled in by the signal strength listener
            if (signalListener == null) {
                signalListener = new SignalStrengthListener();
                telephonyManager = (TelephonyManager) Objects.requireNonNull(
                        context.getSystemService(Context.TELEPHONY_SERVICE));
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
        rssiString = String.valueOf(rssi);

        touButton = rootView.findViewById(R.id.tou_button);
        legalNoticeButton = rootView.findViewById(R.id.legal_notice);
        privacyButton = rootView.findViewById(R.id.privacy_button);
        licenseInfoButton = rootView.findViewById(R.id.license_info);
        deactivateButton = rootView.findViewById(R.id.deactivate);
        appVersionText = rootView.findViewById(R.id.app_version_value);
        activationCodeText = rootView.findViewById(R.id.activation_code_value);
        licenseTypeText = rootView.findViewById(R.id.license_type_value);
        imsiText = rootView.findViewById(R.id.imsi_value);
        mediaDrmText = rootView.findViewById(R.id.mediaDRM_value);
        mccText = rootView.findViewById(R.id.mcc_value);
        mncText = rootView.findViewById(R.id.mnc_value);
        iccIdText1 = rootView.findViewById(R.id.icc_id_value_1);
        iccIdText2 = rootView.findViewById(R.id.icc_id_value_2);
        networkTypeText = rootView.findViewById(R.id.network_type_value);
        cellIdText = rootView.findViewById(R.id.cell_id_value);
        rssiText = rootView.findViewById(R.id.rssi_value);
        tokenStatusText = rootView.findViewById(R.id.token_status_value);
        serverFetchText = rootView.findViewById(R.id.server_fetch_value);
        longitudeText = rootView.findViewById(R.id.longitude_value);
        latitudeText = rootView.findViewById(R.id.latitude_value);
        altitudeText = rootView.findViewById(R.id.altitude_value);

        appVersionText.setText(appVersion);
        activationCodeText.setText(AccountUtils.getAccountName(context));
        licenseTypeText.setText(licenseType);
        imsiText.setText(dataSet.getImsi());
        mediaDrmText.setText(dataSet.getMediaDrmHash());

        // MCC and MNC both come from the data subscription's SIM info map, fetched again for each
        // key; a missing key shows "-".
        String mcc = (String) NetworkUtils.getSimInfoMap(getContext(), NetworkUtils.SubscriptionType.DATA).get("MCC");
        String mnc = (String) NetworkUtils.getSimInfoMap(getContext(), NetworkUtils.SubscriptionType.DATA).get("MNC");

        mccText.setText(mcc != null ? mcc : "-");
        mncText.setText(mnc != null ? mnc : "-");

        updateSimInfo();

        // Only the "WIFI" type is renamed for display; other types show exactly as DataSet returns
        // them.
        networkTypeText.setText("WIFI".equals(dataSet.getNetworkType()) ? "Wi-Fi" : dataSet.getNetworkType());
        cellIdText.setText(cellIdString.toString());
        rssiText.setText(rssiString.toString());
        tokenStatusText.setText(tokenStatus);
        serverFetchText.setText(serverFetchTime);
        longitudeText.setText(String.valueOf(longitude));
        latitudeText.setText(String.valueOf(latitude));
        altitudeText.setText(String.format(Locale.ENGLISH, "%.03f", altitude));
    }

    /**
     * Converts each GSM signal reading to dBm and writes it straight into rssiText, without going
     * through bindViews.
     */
    class SignalStrengthListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            gsmSignalStrength = signalStrength.getGsmSignalStrength();
            // In the GSM reporting scale, 99 means unknown or not detectable, so it is shown as
            // "-" and no conversion is done.
            if (gsmSignalStrength == 99) {
                rssiText.setText("-");
                return;
            }
            // The usual ASU to dBm mapping: a reading of 20 gives 2*20-113 = -73 dBm, 0 gives
            // -113, and 31 gives -51.
            gsmSignalStrength = (2 * gsmSignalStrength) - 113; // -> dBm
            rssiText.setText(Integer.toString(gsmSignalStrength));
        }
    }
}
