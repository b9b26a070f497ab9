/*
 * Shows a map page in a WebView with one pushpin per stored measurement of the chosen history
 * type. onResume asks MeasurementDatabase for the records of the type's category. The result comes
 * back through onResult, which moves to the UI thread and calls loadMapWithPushpins. That method
 * turns each measurement's first location into a SettingEntry through toPushpin, writes the
 * entries as JavaScript assignments to pushpinInfos, and places them between two HTML asset halves
 * before loading the page. The type is read in both onCreate and onCreateView, and mapView is set
 * only in onCreateView, so the view must exist before a result is drawn.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.database.model.SpeedTestResult;
import com.ericsson.mbbmeasurement.database.model.TracerouteMeasurement;
import com.ericsson.mbbmeasurement.database.model.WebBrowsingMeasurement;
import com.ericsson.mbbmeasurement.util.SettingEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryMapFragment2 extends Fragment implements ResultCallback {
    /**
     * onCreate looks up the type under this key as a string name and falls back to DEFAULT; the
     * value newInstance stores under "history" is read in onCreateView.
     */
    private static final String HISTORY_TYPE_KEY = "History_Type";

    private MeasurementDatabase historyDatabase;

    /**
     * Chooses which summary part is mapped and which database category is loaded; OOKLA and
     * DEFAULT have no case in either switch, so no pins are produced for them.
     */
    public enum HistoryType {
        OOKLA,
        SPEED,
        VIDEO,
        WEB,
        NETFLIX,
        YOUTUBE_NATIVE,
        YOUTUBE,
        YOUTUBE_IFRAME,
        TRACEROUTE,
        YOUKU,
        IQIYI,
        FACEBOOK,
        DEFAULT;
    }

    private HistoryType historyType;
    /**
     * Gets its JavaScript-enabled WebView in onCreateView, and each result replaces the whole page
     * it shows.
     */
    private WebView mapView = null;

    /**
     * Stores the type as a Serializable under "history", the key that onCreateView reads it back
     * from.
     */
    public static HistoryMapFragment2 newInstance(HistoryType historyType) {
        Bundle arguments = new Bundle();
        HistoryMapFragment2 fragment = new HistoryMapFragment2();
        arguments.putSerializable("history", historyType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The map uses only the list form delivered to onResult.
     */
    @Override
    public void onResultArrays(MeasurementSummary[] historySummaries, GeneralInfo[] historyGeneralInfo) {
        // no-op
    }

    @Override
    public void onResult(ArrayList<MeasurementSummary> historySummaries, ArrayList<GeneralInfo> historyGeneralInfo) {
        // Drawing is posted to the UI thread because it touches the WebView; when the fragment has
        // no activity the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> loadMapWithPushpins(historySummaries));
        }
    }

    /**
     * Builds the pushpin script from the summaries and loads the assembled page. Each measurement
     * that has locations gives at most one pin, placed at its first location sample. With no pins
     * the page still loads, just without any pushpinInfos assignments.
     */
    private void loadMapWithPushpins(ArrayList<MeasurementSummary> historySummaries) {
        List<SettingEntry> items = new ArrayList<>();
        switch (historyType) {
            case SPEED:
                for (MeasurementSummary ms : historySummaries) {
                    SpeedTestResult test = ms.getNetworkSummary();
                    // Null results and empty location lists are skipped here because toPushpin
                    // reads index 0 and would throw on an empty list.
                    if (test != null && test.getLocations() != null) {
                        if (test.getLocations().size() > 0) {
                            SettingEntry pushpin = toPushpin(test);
                            // Only this case filters out a null pin; the other cases add it, and
                            // the writer loop below skips it.
                            if (pushpin != null) {
                                items.add(pushpin);
                            }
                        }
                    }
                }
                break;
            case TRACEROUTE:
                for (MeasurementSummary ms : historySummaries) {
                    TracerouteMeasurement test = ms.getTracerouteSummary();
                    if (test != null && test.getLocations() != null) {
                        if (test.getLocations().size() > 0) {
                            items.add(toPushpin(test));
                        }
                    }
                }
                break;
            case WEB:
                for (MeasurementSummary ms : historySummaries) {
                    // One summary can hold several web measurements, and each becomes its own pin.
                    for (WebBrowsingMeasurement test : ms.getWebSummary()) {
                        if (test != null && test.getLocations() != null) {
                            if (test.getLocations().size() > 0) {
                                items.add(toPushpin(test));
                            }
                        }
                    }
                }
                break;
            case VIDEO:
            case NETFLIX:
            case YOUTUBE:
            case YOUTUBE_NATIVE:
            case YOUTUBE_IFRAME:
            case YOUKU:
            case IQIYI:
            case FACEBOOK:
                // All media types read the same media summary; the category requested in
                // trackScreen decides which records arrive.
                for (MeasurementSummary ms : historySummaries) {
                    MediaSummary test = ms.getMediaSummary();
                    if (test != null && test.getLocations() != null) {
                        if (test.getLocations().size() > 0) {
                            items.add(toPushpin(test));
                        }
                    }
                }
                break;
        }

        StringBuilder builder = new StringBuilder();
        // The index i also counts skipped null entries, so for items [pin, null, pin] the script
        // assigns only pushpinInfos[0] and pushpinInfos[2].
        for (int i = 0; i < items.size(); i++){
            if (items.get(i) != null) {
                // The two numbers are written unquoted as JavaScript number literals, while title
                // and description go inside double quotes and therefore pass through escapeJs.
                builder.append("pushpinInfos[").append(i).append("] = { 'lat': ").
                        append(items.get(i).getWeight()).
                        append(", 'lng': ").append(items.get(i).getThreshold()).
                        append(", 'title': \"").append(escapeJs(String.valueOf(items.get(i).getValue()))).
                        append("\", 'description': \"").append(escapeJs(String.valueOf(items.get(i).getKey()))).append("\"};\n");
            }
        }
        // Checked only after the script is built; without a context the assets cannot be opened,
        // so nothing is loaded.
        if (getContext() == null) {
            return;
        }
        AssetManager assetManager = getContext().getAssets();
        InputStream is1;
        InputStream is2;
        BufferedReader in1;
        BufferedReader in2;
        String set;
        String line1;
        String line2;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Both assets are opened before any reading, and the generated lines are placed
            // between the first and the second half.
            is1 = assetManager.open("MAPS/BingMap1.html");
            is2 = assetManager.open("MAPS/BingMap2.html");

            in1 = new BufferedReader(new InputStreamReader(is1));
            while ((line1 = in1.readLine()) != null) {
                // readLine strips line endings, so a newline is added back to keep every line
                // separate.
                stringBuilder.append(line1).append("\n");
            }

            stringBuilder.append(builder);

            in2 = new BufferedReader(new InputStreamReader(is2));
            while ((line2 = in2.readLine()) != null) {
                stringBuilder.append(line2).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        set = stringBuilder.toString();
        mapView.loadDataWithBaseURL(null, set, "text/html", "utf-8", null);
        mapView.invalidate();
    }

    // escapes a value placed inside a double-quoted JavaScript string of the map page
    private static String escapeJs(String value) {
        // Works one character at a time, so the backslashes it adds are never escaped a second
        // time. Example: Cafe "A"<b> becomes Cafe \"A\"\x3cb\x3e. Writing < and > as \x3c and \x3e
        // keeps a value from forming a closing tag in the HTML page. Single quotes pass through
        // unchanged, because the values sit in double quotes.
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '"':
                    escaped.append("\\\"");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                case '<':
                    escaped.append("\\x3c");
                    break;
                case '>':
                    escaped.append("\\x3e");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Starts the database load for the current type. The result comes back through onResult. Types
     * with no case here, OOKLA and DEFAULT, never trigger a load, so no map is drawn for them.
     */
    private void trackScreen() {
        // The second argument is always null here, and the category string names the stored
        // records to load for each type.
        switch (historyType) {
            case SPEED:
                historyDatabase.runSampleTask(this, null, "Network/Network Test");
                break;
            case TRACEROUTE:
                historyDatabase.runSampleTask(this, null, "Network/Traceroute");
                break;
            case WEB:
                historyDatabase.runSampleTask(this, null, "Web/Web via W3C");
                break;
            case VIDEO:
                historyDatabase.runSampleTask(this, null, "Media/Video");
                break;
            case NETFLIX:
                historyDatabase.runSampleTask(this, null, "Media/Netflix");
                break;
            case YOUTUBE:
                historyDatabase.runSampleTask(this, null, "Media/YouTube");
                break;
            case YOUTUBE_NATIVE:
                historyDatabase.runSampleTask(this, null, "Media/YouTube Native");
                break;
            case YOUTUBE_IFRAME:
                historyDatabase.runSampleTask(this, null, "Media/YouTube IFrame");
                break;
            case YOUKU:
                historyDatabase.runSampleTask(this, null, "Media/Youku");
                break;
            case IQIYI:
                historyDatabase.runSampleTask(this, null, "Media/iQIYI");
                break;
            case FACEBOOK:
                historyDatabase.runSampleTask(this, null, "Media/Facebook");
                break;
        }
    }

    //inital creation of fragment
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle arguments = getArguments();
        // DEFAULT stays when there are no arguments or no string under HISTORY_TYPE_KEY; valueOf
        // throws if a stored name matches no constant.
        historyType = HistoryType.DEFAULT;
        if (arguments != null) {
            historyType = HistoryType.valueOf(arguments.getString(HISTORY_TYPE_KEY, historyType.name()));
        }
        // requireNonNull throws at once if the fragment has no activity at creation time.
        historyDatabase = new MeasurementDatabase(Objects.requireNonNull(getActivity()).getApplication());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mapView = inflater.inflate(R.layout.map_fragment_bing, container, false);
        if (getArguments() != null) {
            // Replaces the type chosen in onCreate with the Serializable stored by newInstance;
            // loadMapWithPushpins and trackScreen switch on this value.
            historyType = (HistoryType) getArguments().getSerializable("history");
        }

        this.mapView = mapView.findViewById(R.id.bing_map);
        // The page depends on JavaScript to use the pushpinInfos assignments, so it is enabled
        // before any load.
        this.mapView.getSettings().setJavaScriptEnabled(true);
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the map is queried and rebuilt each time the fragment comes
        // back to the foreground.
        trackScreen();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes the first location, an id and a label from whichever of the four measurement types is
     * passed; any other object leaves locationSample null and gives null. It also returns null
     * when latitude or longitude is missing. Callers must pass a non-empty location list.
     */
    private SettingEntry toPushpin(Object historyItem) {
        LocationSample locationSample = null;
        long sessionId = 0;
        String sessionTag = "";

        if (historyItem instanceof SpeedTestResult) {
            SpeedTestResult item = (SpeedTestResult) historyItem;
            locationSample = item.getLocations().get(0);
            sessionId = item.getSessionId();
            sessionTag = item.getSessionTag();
        }

        if (historyItem instanceof MediaSummary) {
            MediaSummary item = (MediaSummary) historyItem;
            locationSample = item.getLocations().get(0);
            sessionId = item.getSessionId();
            sessionTag = item.getSessionKey();
        }

        if (historyItem instanceof TracerouteMeasurement) {
            TracerouteMeasurement item = (TracerouteMeasurement) historyItem;
            locationSample = item.getLocations().get(0);
            sessionId = item.getMeasurementId();
            sessionTag = item.getNote();
        }

        if (historyItem instanceof WebBrowsingMeasurement) {
            WebBrowsingMeasurement item = (WebBrowsingMeasurement) historyItem;
            locationSample = item.getLocations().get(0);
            sessionId = item.getRecordId();
            sessionTag = item.getPageLabel();
        }

        if (locationSample == null || locationSample.getLatitude() == null || locationSample.getLongitude() == null) {
            return null;
        }

        // The id is passed to both the date and the time format and joined with one space, so it
        // is treated as a time value; latitude and longitude are the last two arguments.
        return new SettingEntry(DateFormats.DATE_FORMAT.format(sessionId) + " " + DateFormats.TIME_FORMAT.format(sessionId), sessionTag,
                        locationSample.getLatitude(), locationSample.getLongitude());
    }

}
