/*
 * Shows the stored measurements of one history type as pins on a map page inside a WebView. On
 * each resume it asks the database for the type's samples. onResult then runs loadPushpins on the
 * UI thread, which turns each located measurement into a JavaScript array entry, splices those
 * lines between two HTML asset halves, and loads the page. newInstance sets the type argument that
 * onCreateView reads.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.DateFormats;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;
import com.ericsson.mbbmeasurement.util.SettingEntry;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryMapFragment extends Fragment implements ResultCallback {

    private WebView mapView;
    private MeasurementDatabase repository;
    private TestHistoryType historyType;

    /**
     * Stores the type under "history", the key onCreateView reads back.
     */
    public static HistoryMapFragment newInstance(TestHistoryType historyType) {
        Bundle args = new Bundle();
        args.putSerializable("history", historyType);

        HistoryMapFragment fragment = new HistoryMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For each measurement, the summaries are checked in a fixed order and the first non-null one
     * supplies the locations, time and name, so each measurement adds at most one summary pin.
     */
    private void loadPushpins(ArrayList<MeasurementSummary> history) {
        ArrayList<SettingEntry> pushpins = new ArrayList<>();

        for (MeasurementSummary item : history) {
            List<LocationSample> locationSample = null;
            String testName = "";
            long timeStamp = 0;

            if (item.getNetworkSummary() != null) {
                locationSample = item.getNetworkSummary().getLocations();
                timeStamp = item.getNetworkSummary().getSessionId();
                testName = item.getNetworkSummary().getSessionTag();
            } else if (item.getTracerouteSummary() != null) {
                locationSample = item.getTracerouteSummary().getLocations();
                timeStamp = item.getTracerouteSummary().getMeasurementId();
                testName = item.getTracerouteSummary().getNote();
            } else if (item.getCallSummary() != null) {
                locationSample = item.getCallSummary().getLocations();
                timeStamp = item.getCallSummary().getMeasurementId();
                testName = item.getCallSummary().getKind();
            } else if (item.getMediaSummary() != null) {
                locationSample = item.getMediaSummary().getLocations();
                timeStamp = item.getMediaSummary().getSessionId();
                testName = item.getMediaSummary().getSessionKey();
            }

            // A pin needs the first location sample to have both coordinates; any later samples
            // are ignored.
            if (locationSample != null && !locationSample.isEmpty() &&
                    locationSample.get(0).getLatitude() != null && locationSample.get(0).getLongitude() != null) {

                pushpins.add(createPushpin(locationSample.get(0), timeStamp, testName));
            }

            // Web-browsing pins are added whether or not a summary pin was added.
            collectPushpins(pushpins, item);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < pushpins.size(); i++) {
            // SettingEntry fields are reused here: weight holds the latitude, threshold the
            // longitude, key the date and time, and value the test name. Only the text fields are
            // escaped, because the coordinates are numbers.
            stringBuilder.append("pushpinInfos[").append(i).append("] = { 'lat': ").append(pushpins.get(i).getWeight())
                    .append(", 'lng': ").append(pushpins.get(i).getThreshold()).append(", 'title': \"").append(escapeJs(pushpins.get(i).getKey()))
                    .append("\", 'description': \"").append(escapeJs(pushpins.get(i).getValue())).append("\"};\n");
        }

        // Checked only after the script lines are built, so a detached fragment loads nothing.
        if (getContext() == null) {
            return;
        }
        AssetManager am = getContext().getAssets();
        StringBuilder html = new StringBuilder();

        // The page is the first asset, then the generated assignment lines, then the second asset,
        // each line ending in a newline. If reading fails, the error is logged and whatever was
        // read so far is loaded.
        try {
            InputStream inputStream1 = am.open("MAPS/BingMap1.html");
            InputStream inputStream2 = am.open("MAPS/BingMap2.html");

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream1));

            String str;
            while ((str = in.readLine()) != null) {
                html.append(str).append("\n");
            }

            html.append(stringBuilder);

            in = new BufferedReader(new InputStreamReader(inputStream2));
            while ((str = in.readLine()) != null) {
                html.append(str).append("\n");
            }
        } catch (IOException e) {
            Log.e("GenericHistoryMapFragment", e.getMessage());
        }

        String mapHtml = html.toString();

        // With a null base URL the page is loaded from the string itself, not from a file
        // location.
        mapView.loadDataWithBaseURL(null, mapHtml, "text/html", "utf-8", null);
        mapView.invalidate();
    }

    // Makes a value safe to place inside a double-quoted JavaScript string in an HTML page
    private static String escapeJs(Object value) {
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("<", "\\u003c");
    }

    private void loadHistory() {
        // Results come back through onResult.
        repository.runSampleTask(this, null, historyType.getActionType());
    }

    /**
     * JavaScript must be on because the page draws the map and its pins with script. The arguments
     * are read here, not in onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.map_fragment_bing, container, false);

        if (getArguments() != null) {
            historyType = (TestHistoryType) getArguments().getSerializable("history");
        }

        mapView = view.findViewById(R.id.bing_map);

        WebSettings webSettings = mapView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        repository = new MeasurementDatabase(Objects.requireNonNull(getActivity()).getApplication());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The title is the date and then the time of the timestamp. Argument order puts the title in
     * the key, the test name in the value, and latitude and longitude in weight and threshold,
     * which loadPushpins reads back.
     */
    private SettingEntry createPushpin(LocationSample location, long timestamp, String testName) {
        return new SettingEntry(DateFormats.DATE_FORMAT.format(timestamp) + " " + DateFormats.TIME_FORMAT.format(timestamp), testName,
                location.getLatitude(), location.getLongitude());
    }

    /**
     * The WebView must be used on the UI thread, so pin building is posted there; generalInfos is
     * not used.
     */
    @Override
    public void onResult(ArrayList<MeasurementSummary> summaryList, ArrayList<GeneralInfo> generalInfos) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> loadPushpins(summaryList));
        }
    }

    @Override
    public void onResultArrays(MeasurementSummary[] measurements, GeneralInfo[] generalInfos) {
        // Not implemented
    }

    /**
     * Adds one pin per web-browsing entry whose first location has both coordinates, titled with
     * the entry's start time and described by its page label.
     */
    private void collectPushpins(ArrayList<SettingEntry> pushpins, MeasurementSummary item) {
        if (item.getWebSummary() != null && !item.getWebSummary().isEmpty()) {
            List<WebBrowsingMeasurement> webSummary = item.getWebSummary();

            for (WebBrowsingMeasurement webItem : webSummary) {
                List<LocationSample> locationSample = webItem.getLocations();
                long timeStamp = webItem.getStartTime();
                String testName = webItem.getPageLabel();

                if (locationSample != null && !locationSample.isEmpty() &&
                        locationSample.get(0).getLatitude() != null && locationSample.get(0).getLongitude() != null) {
                    pushpins.add(createPushpin(locationSample.get(0), timeStamp, testName));
                }
            }
        }
    }
}
