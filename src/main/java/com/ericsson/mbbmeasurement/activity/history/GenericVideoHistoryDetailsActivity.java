/*
 * Shows the stored details of one video streaming measurement. onCreate binds the value views,
 * works out the history type from the intent to pick which rows are visible, and keeps the record
 * id. Each onResume passes the id and this activity, as a ResultCallback, to the database's
 * runUpdateTask. onResult then hands the first summary and general info to showDetails on the UI
 * thread. showDetails fills each row, showing "-" for any missing value, and passes the radio,
 * Wi-Fi, cell, location and map sections to helper methods. The delete menu item opens a
 * confirmation dialog whose confirm button runs toggleStatus for the id on an I/O thread and then
 * closes the activity.
 */
package com.ericsson.mbbmeasurement.activity.history;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.SuperActivity;
import com.ericsson.mbbmeasurement.config.DateFormats;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.RadioSample;
import com.ericsson.mbbmeasurement.util.CustomTypefaceSpan;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import app.tree.FrameStats;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import net.telephony.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GenericVideoHistoryDetailsActivity extends SuperActivity implements ResultCallback {
    /**
     * Long extra holding the record id. When it is absent, historyId stays null and loadHistory
     * never queries.
     */
    public static final String ID_KEY = "id";
    /**
     * These keys name the history type by their mere presence in the intent. They are used only
     * when there is no serialized type extra.
     */
    public static final String NETFLIX_HISTORY = "netflix_history";
    public static final String YOUTUBE_HISTORY = "youtube_history";
    public static final String YOUTUBE_NATIVE_HISTORY = "youtube_native_history";
    public static final String YOUKU_HISTORY = "youku_history";
    public static final String IQIYI_HISTORY = "iqiyi_history";
    public static final String ERICSSON_HISTORY = "ericsson_history";
    public static final String FACEBOOK_HISTORY = "facebook_history";
    /**
     * Stays null without the id extra. If the extra exists but isn't a long, getLongExtra yields
     * -1.
     */
    Long historyId = null;
    MeasurementDatabase historyDatabase;
    private TextView measurementDate;
    private TextView startTime;
    private TextView prebufferTime;
    private TextView totalRebuffer;
    private TextView rebuffersNum;
    private TextView stallTimeRatio;
    private TextView freezeEventRate;
    private TextView avgBandwidth;

    private TextView wifiSsid;
    private TextView wifiBssid;
    private TextView wifiSignalStrength;
    private TextView wifiLinkSpeed;
    private TextView wifiCapabilities;
    private TextView wifiFrequency;

    private TextView cellId;
    private TextView mccMnc;
    private TextView imsi;
    private TextView latitude;
    private TextView longitude;
    private TextView technology;
    private TextView url;
    private TextView ipAddress;
    private TextView vmos;
    private TextView contentAccessed;
    private TextView playbackAborted;
    private TextView transportProtocol;
    private TextView statusCode;
    private TextView avgVideoRes;
    private WebView mapView;
    /**
     * Kept in a field so the listener lambdas can dismiss the dialog made by the latest delete
     * call.
     */
    private AlertDialog dialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        measurementDate = findViewById(R.id.txt_measurement_date);
        startTime = findViewById(R.id.txt_start_time);

        prebufferTime = findViewById(R.id.txt_prebuffer_time);
        totalRebuffer = findViewById(R.id.txt_total_rebuffer);
        rebuffersNum = findViewById(R.id.txt_rebuffers_num);
        stallTimeRatio = findViewById(R.id.txt_stall_time_ratio);
        freezeEventRate = findViewById(R.id.txt_freeze_event_rate);
        avgBandwidth = findViewById(R.id.txt_avg_bandwith);

        wifiSsid = findViewById(R.id.wifi_ssid_value);
        wifiBssid = findViewById(R.id.wifi_bssid_value);
        wifiSignalStrength = findViewById(R.id.wifi_signal_strength_value);
        wifiLinkSpeed = findViewById(R.id.wifi_link_speed_value);
        wifiCapabilities = findViewById(R.id.wifi_capabilities_value);
        wifiFrequency = findViewById(R.id.wifi_frequency_value);

        mccMnc = findViewById(R.id.txt_mcc_mnc);
        cellId = findViewById(R.id.txt_cell_id);
        imsi = findViewById(R.id.txt_history_imsi);
        longitude = findViewById(R.id.txt_history_longitude);
        latitude = findViewById(R.id.txt_history_latitude);
        technology = findViewById(R.id.txt_history_technology);
        ipAddress = findViewById(R.id.ip_value);
        url = findViewById(R.id.txt_history_url);
        vmos = findViewById(R.id.txt_vmos);
        mapView = findViewById(R.id.bing_map_detail);
        contentAccessed = findViewById(R.id.txt_content_accessed);
        playbackAborted = findViewById(R.id.txt_playback_aborted);
        transportProtocol = findViewById(R.id.txt_transport_protocol);
        statusCode = findViewById(R.id.txt_status_code);
        avgVideoRes = findViewById(R.id.txt_avg_video_res);
        ScrollView scroll_view = findViewById(R.id.scroll_history_detail);


        // The page built in loadMapPins holds a script of pushpin assignments, which needs
        // JavaScript to run.
        mapView.getSettings().setJavaScriptEnabled(true);


        // The serialized type extra takes precedence. The key loop below runs only while this is
        // still null.
        TestHistoryType historyType = (TestHistoryType)
                getIntent().getSerializableExtra("history_type_bundle_key");
        // MediaHistoryFragment and IqiyiHistoryListFragment name the type by the key of their extra.
        String[] typeKeys = {NETFLIX_HISTORY, YOUTUBE_NATIVE_HISTORY, YOUTUBE_HISTORY, YOUKU_HISTORY, IQIYI_HISTORY, ERICSSON_HISTORY, FACEBOOK_HISTORY};
        TestHistoryType[] keyTypes = {TestHistoryType.NETFLIX, TestHistoryType.YOUTUBE_NATIVE, TestHistoryType.YOUTUBE, TestHistoryType.YOUKU, TestHistoryType.IQIYI, TestHistoryType.VIDEO, TestHistoryType.FACEBOOK};
        // The two arrays are parallel and must stay the same length and in the same order. The
        // first key present wins, so an intent carrying both the native and the plain variant of
        // the same key picks the native one because it comes earlier. The sixth key maps to VIDEO.
        for (int i = 0; historyType == null && i < typeKeys.length; i++) {
            if (getIntent().hasExtra(typeKeys[i])) historyType = keyTypes[i];
        }

        // With no history type at all the default rows are shown.
        switch (historyType != null ? historyType : TestHistoryType.VIDEO) {
            // This type hides four rows: VMOS, average bandwidth, average resolution and transport
            // protocol.
            case NETFLIX:
                findViewById(R.id.ll_vmos).setVisibility(View.GONE);
                findViewById(R.id.ll_avg_bandwith).setVisibility(View.GONE);
                findViewById(R.id.ll_avg_video_res).setVisibility(View.GONE);
                findViewById(R.id.ll_transport_protocol).setVisibility(View.GONE);
                break;
            // Shows VMOS but hides the transport protocol row.
            case YOUTUBE_NATIVE:
                findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_transport_protocol).setVisibility(View.GONE);
                break;
            case YOUTUBE:
            case YOUKU:
            case IQIYI:
            case FACEBOOK:
                findViewById(R.id.ll_vmos).setVisibility(View.VISIBLE);
                break;
            // Covers VIDEO and any other type not listed above, and hides only the VMOS row.
            default:
                findViewById(R.id.ll_vmos).setVisibility(View.GONE);
                break;
        }


        if (getIntent().hasExtra(ID_KEY)) {
            // -1 is the fallback only when the extra exists but holds no long value.
            historyId = getIntent().getLongExtra(ID_KEY, -1);
        }

        setToolbarTitle(getResources().getString(R.string.history_video_test_details), getSupportActionBar());

        // Starts the details at the top of the scroll view.
        scroll_view.smoothScrollTo(0, 0);
        // onResume runs after onCreate, so the database exists before loadHistory first uses it.
        historyDatabase = new MeasurementDatabase(getApplication());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.selected_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_remove);
        // Tints the remove icon with the theme text colour. A menu item without an icon is left
        // alone.
        if (menuItem.getIcon() != null)
            menuItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.Dark_theme_palette_Text), PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_remove:
                // delete ignores its View argument, so passing null is fine.
                delete(null);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog can't be dismissed by back or by an outside touch, only by its cancel or delete
     * text. A new dialog is built on every call and replaces the field.
     */
    public void delete(View view) {
        View customView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        TextView title, subtitle, cancel, delete;
        title = customView.findViewById(R.id.title);
        subtitle = customView.findViewById(R.id.subtitle);
        cancel = customView.findViewById(R.id.cancel);
        delete = customView.findViewById(R.id.delete);
        Resources res = getResources();
        title.setText(res.getString(R.string.history_dialog_title));
        subtitle.setText(res.getString(R.string.history_dialog_subtitle));
        cancel.setText(res.getString(R.string.cancel));
        delete.setText(res.getString(R.string.delete_history));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cancel.setOnClickListener(v1 -> dialog.cancel());
        delete.setOnClickListener((View v) -> {
            // toggleStatus runs on the I/O scheduler and its result is observed on the main
            // thread. The Boolean is ignored: the dialog is dismissed and the activity finished
            // whatever value comes back. With no id, historyId is null when passed.
            Single.fromCallable(() -> historyDatabase.toggleStatus(historyId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Boolean b) -> {
                        dialog.dismiss();
                        finish();
                    });
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so the details refresh when the user returns to this screen.
        loadHistory(historyId);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Reads only the first radio sample. Any technology other than "wifi" is prefixed with its
     * generation, as "<generation> : LTE" for LTE. After that prefix the text can't equal "wifi",
     * so cellular samples show the internal IP and Wi-Fi samples show the Wi-Fi IP.
     */
    private void showConnectionInfo(List<RadioSample> radioSamples) {
        if (radioSamples != null && !radioSamples.isEmpty() && (radioSamples.get(0) != null)) {
            String tech = radioSamples.get(0).getRat();

            if (!tech.equalsIgnoreCase("wifi")) {
                tech = NetworkUtils.toGeneration(tech) + " : " + tech;
            }
            technology.setText(tech);

            String ip = tech.equalsIgnoreCase("wifi")
                    ? radioSamples.get(0).getWifiIpAddress()
                    : radioSamples.get(0).getInternalIp();
            ipAddress.setText(ip);
        } else {
            technology.setText("-");
            ipAddress.setText("-");
        }

    }

    /**
     * Requires a non-empty list whose first element is non-null, and it indexes element 0 without
     * checking. It picks the Wi-Fi branch from the sample's account field. Otherwise it hides the
     * Wi-Fi section and overwrites the IP row with the internal IP.
     */
    private void showWifiInfo(List<RadioSample> radioSamples) {
        if ("wifi".equalsIgnoreCase(radioSamples.get(0).getAccount())) {

            wifiSsid.setText(radioSamples.get(0).getWifiSsid() != null
                    ? radioSamples.get(0).getWifiSsid()
                    : "-");

            wifiBssid.setText(radioSamples.get(0).getWifiBssid() != null
                    ? radioSamples.get(0).getWifiBssid()
                    : "-");

            // %d needs an integer value, so an RSSI of -60 shows as "-60 dBm". The frequency row
            // below works the same way, as "2412 MHz" for 2412.
            wifiSignalStrength.setText(radioSamples.get(0).getWifiRssi() != null
                    ? String.format("%d dBm", radioSamples.get(0).getWifiRssi())
                    : "-");

            wifiLinkSpeed.setText(radioSamples.get(0).getWifiLinkSpeed() != null
                    ? radioSamples.get(0).getWifiLinkSpeed() + " " + getString(R.string.mbits)
                    : "-");

            wifiCapabilities.setText(radioSamples.get(0).getWifiCapabilities() != null
                    ? radioSamples.get(0).getWifiCapabilities()
                    : "-");

            wifiFrequency.setText(radioSamples.get(0).getWifiFrequency() != null
                    ? String.format("%d MHz", radioSamples.get(0).getWifiFrequency())
                    : "-");
        } else {
            findViewById(R.id.wifi_layout).setVisibility(View.GONE);
            ipAddress.setText(radioSamples.get(0).getInternalIp());
        }
    }

    /**
     * Shows only the first sample's coordinates, each as its toString form.
     */
    private void showLocation(List<LocationSample> locationSamples) {
        if (locationSamples != null && !locationSamples.isEmpty() && (locationSamples.get(0) != null)) {
            String lati = (locationSamples.get(0).getLatitude()).toString();
            latitude.setText(lati);
            String longi = (locationSamples.get(0).getLongitude()).toString();
            longitude.setText(longi);

        } else {
            latitude.setText("-");
            longitude.setText("-");
        }

    }

    private void loadHistory(Long historyId) {
        // A null id skips the query, which leaves every row at its layout default.
        if (historyId != null) historyDatabase.runUpdateTask(this, historyId);
    }

    /**
     * Builds the same styled title as the pager activity: the asset font and theme text colour
     * spanned over the whole string.
     */
    private void setToolbarTitle(String noTestHistoryItemsFound, ActionBar ab) {
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.default_font));
        SpannableString s = new SpannableString(noTestHistoryItemsFound);
        s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().
                        getColor(R.color.Dark_theme_palette_Text)),
                0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setTitle(s);
    }

    /**
     * Left empty. This screen reads only the list form of the result.
     */
    @Override
    public void onResultArrays(MeasurementSummary[] result, GeneralInfo[] infos) {
    }

    @Override
    public void onResult(ArrayList<MeasurementSummary> result, ArrayList<GeneralInfo> infos) {
        // The callback may arrive off the main thread, so the views are touched only inside
        // runOnUiThread. Only the first entries are used, and infos must be non-empty whenever
        // result is.
        runOnUiThread(() -> {
            if (!result.isEmpty()) {
                showDetails(result.get(0), infos.get(0));
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void showDetails(final MeasurementSummary _measurementSummary_, GeneralInfo _generalInfo_) {

        final MediaSummary mediaSummary_ = _measurementSummary_.getMediaSummary();
        // The status row is filled even when there is no media summary, and it is then the only
        // row that changes.
        String status = StatusCode.getStatusCodeStringRepresentation(getApplicationContext(), _measurementSummary_.getStatusCode());
        statusCode.setText(status);
        if (mediaSummary_ != null) {
            final List<LocationSample> locationSampleList = mediaSummary_.getLocations();
            final List<RadioSample> radio = mediaSummary_.getRadio();

            // The session id serves as the measurement's timestamp and is formatted as "date,
            // time".
            String valueToSet = mediaSummary_.getSessionId() != null
                    ? DateFormats.DATE_FORMAT.format(mediaSummary_.getSessionId()) + ", " +
                    DateFormats.TIME_FORMAT.format(mediaSummary_.getSessionId())
                    : "-";
            measurementDate.setText(valueToSet);

            valueToSet = mediaSummary_.getVideoStartTime() != null
                    ? mediaSummary_.getVideoStartTime() + " " + getString(R.string.ms)
                    : "-";
            startTime.setText(valueToSet);

            valueToSet = mediaSummary_.getPrebufferTime() != null
                    ? mediaSummary_.getPrebufferTime() + " " + getString(R.string.ms)
                    : "-";
            prebufferTime.setText(valueToSet);

            valueToSet = mediaSummary_.getTotalRebufferTime() != null
                    ? mediaSummary_.getTotalRebufferTime() + " " + getString(R.string.ms)
                    : "-";
            totalRebuffer.setText(valueToSet);

            valueToSet = mediaSummary_.getNumOfRebuffers() != null
                    ? mediaSummary_.getNumOfRebuffers() + ""
                    : "-";
            rebuffersNum.setText(valueToSet);

            // "%.03f" gives three decimals in the device locale, so 1.23456 shows as "1.235 %".
            valueToSet = mediaSummary_.getStallTimeRatio() != null
                    ? String.format("%.03f", mediaSummary_.getStallTimeRatio()) + " %"
                    : "-";
            stallTimeRatio.setText(valueToSet);

            valueToSet = mediaSummary_.getFreezeEventRate() != null
                    ? String.format("%.03f", mediaSummary_.getFreezeEventRate()) + " (#/min)"
                    : "-";
            freezeEventRate.setText(valueToSet);

            // The double-brace anonymous DecimalFormat subclass sets HALF_UP rounding. The value
            // is divided by 1000 and keeps up to three decimals with trailing zeros dropped, so
            // 2500 becomes "2.5 Kbps" and 1234567 becomes "1234.567 Kbps".
            valueToSet = mediaSummary_.getAverageBandwidth() != null
                    ? new DecimalFormat("#.###") {{
                setRoundingMode(RoundingMode.HALF_UP);
            }}.format((mediaSummary_.getAverageBandwidth()) / 1000f) + " Kbps"
                    : "-";
            avgBandwidth.setText(valueToSet);

            // A zero or negative MOS is treated as missing and shows "-".
            valueToSet = mediaSummary_.getVideoMos() != null && mediaSummary_.getVideoMos() > 0
                    ? FrameStats.formatTwoDecimals(mediaSummary_.getVideoMos())
                    : "-";
            vmos.setText(valueToSet);

            valueToSet = mediaSummary_.getContentAccessed() != null
                    ? String.valueOf(mediaSummary_.getContentAccessed())
                    : "-";
            contentAccessed.setText(valueToSet);

            valueToSet = mediaSummary_.getPlaybackAborted() != null
                    ? String.valueOf(mediaSummary_.getPlaybackAborted())
                    : "-";
            playbackAborted.setText(valueToSet);

            valueToSet = mediaSummary_.getTransportProtocol() != null
                    ? mediaSummary_.getTransportProtocol()
                    : "-";
            transportProtocol.setText(valueToSet);

            // Sets the same status text as before the null check.
            valueToSet = StatusCode.getStatusCodeStringRepresentation(getApplicationContext(), _measurementSummary_.getStatusCode());
            statusCode.setText(valueToSet);

            valueToSet = mediaSummary_.getAverageVideoResolution() != null
                    ? mediaSummary_.getAverageVideoResolution() + " px"
                    : "-";
            avgVideoRes.setText(valueToSet);

            // showConnectionInfo checks for null and empty itself. The Wi-Fi and cell helpers
            // index element 0, so they run only behind the non-empty check below.
            showConnectionInfo(mediaSummary_.getRadio());
            if (mediaSummary_.getRadio() != null && !mediaSummary_.getRadio().isEmpty()) {
                showWifiInfo(mediaSummary_.getRadio());
                showCellInfo(_generalInfo_, mediaSummary_.getRadio());
            } else {
                findViewById(R.id.wifi_layout).setVisibility(View.GONE);
            }

            // The location rows are filled here, and the map pins for the same samples are built
            // below.
            showLocation(mediaSummary_.getLocations());

            valueToSet = mediaSummary_.getUrl() != null
                    ? mediaSummary_.getUrl()
                    : "-";
            url.setText(valueToSet);

            loadMapPins(mediaSummary_, locationSampleList);
        }
    }

    /**
     * Requires getDeviceInfo to be non-null. A null MCC leaves the MCC-MNC row untouched, while a
     * null MNC alone shows "-".
     */
    private void showCellInfo(GeneralInfo _generalInfo_, List<RadioSample> radioSamples) {
        cellId.setText(radioSamples.get(0).getCellIdLong() != null ? String.valueOf(radioSamples.get(0).getCellIdLong()) : "-");
        if (_generalInfo_.getDeviceInfo().getMcc() != null) {
            String mcc = _generalInfo_.getDeviceInfo().getMcc();
            String mnc = _generalInfo_.getDeviceInfo().getMnc();
            mccMnc.setText(mcc != null && mnc != null ? (mcc + "-" + mnc) : "-");
        }
        imsi.setText(_generalInfo_.getDeviceInfo().getImsi() != null ? _generalInfo_.getDeviceInfo().getImsi() : "-");
    }

    /**
     * Adds one script assignment per sample. For example, index 0 at lat 1.5, lng 2.5 gives
     * pushpinInfos[0] = { 'lat': 1.5, 'lng': 2.5, 'title': "<session key>", 'description': ""};.
     * Every pin carries the summary's session key as its title.
     */
    private void loadMapPins(final MediaSummary _mediaResult_, List<LocationSample> locationSamples) {
        StringBuilder str = new StringBuilder();
        if (locationSamples != null && (locationSamples.size() > 0)) {
            mapView.setVisibility(View.VISIBLE);
            for (int i = 0; i < locationSamples.size(); i++) {
                str.append("pushpinInfos[").append(i).append("] = { 'lat': ").append(locationSamples.get(i).getLatitude()).append(", 'lng': ").append(locationSamples.get(i).getLongitude())
                        .append(", 'title': \"").append(_mediaResult_.getSessionKey()).append("\", 'description': \"").append("\"};\n");

            }
            final AssetManager assetManager = getAssets();
            String html;
            StringBuilder buf = new StringBuilder();
            InputStream json = null;
            InputStream json1 = null;
            // The pushpin script is placed between the two halves of the map page template
            try {
                // Both template halves are opened before any reading starts. On an IOException the
                // page is still built from whatever text was read so far.
                json = assetManager.open("MAPS/BingMap1.html");
                json1 = assetManager.open("MAPS/BingMap2.html");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(json));
                String str1;
                while ((str1 = in.readLine()) != null) {
                    buf.append(str1).append("\n");
                }
                buf.append(str);
                in = new BufferedReader(new InputStreamReader(json1));
                while ((str1 = in.readLine()) != null) {
                    buf.append(str1).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            html = buf.toString();

            // With a null base URL the page has no origin of its own, so only absolute links
            // inside it resolve.
            mapView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            mapView.invalidate();

        } else {
            // With no location samples the map view is hidden instead of loading an empty page.
            mapView.setVisibility(View.GONE);
        }
    }

}
