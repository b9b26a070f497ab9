/*
 * Parses the JSON strings a WebView script evaluation returns and fills the owning web service's
 * WBPerformance record. Each string is an object whose type field names the payload and whose res
 * field holds JSON text. That text is either navigation timing or a list of resource timings, and
 * Gson deserialises both. The two received flags persist across callbacks, so only after both
 * kinds have arrived does it stamp the end time and campaign fields, hand the record to
 * finishPerformance, and clear the flags.
 */
package com.ericsson.mbbmeasurement.service;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.google.gson.reflect.TypeToken;

import com.ericsson.android.network.common.model.WBPerformance;
import com.ericsson.android.network.common.model.codeperformance.PerformanceResourceTiming;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WebPerformanceCallback implements ValueCallback<String> {

    boolean performanceTimingReceived;
    boolean resourceTimingReceived;

    final WebService.MeasurementStopTask owner;

    WebPerformanceCallback(WebService.MeasurementStopTask owner) {
        this.owner = owner;
        performanceTimingReceived = false;
        resourceTimingReceived = false;
    }

    @Override
    public void onReceiveValue(String s) {

        JsonReader reader = new JsonReader(new StringReader(s));
        // Lenient mode accepts input that strict JSON parsing would reject, such as unquoted names
        // or a top-level primitive.
        reader.setLenient(true);
        try {
            String key = null;
            String value = null;
            // A JSON null or any non-object value is ignored without touching the flags.
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    String type = "";
                    String res = "";
                    // Each entry is read as a name followed by a string value. Keys other than
                    // type and res are read and discarded, and a repeated key keeps its last
                    // value.
                    do {
                        key = reader.nextName();
                        value = reader.nextString();
                        if (key.equals("type")) {
                            type = value;
                        } else if (key.equals("res")) {
                            res = value;
                        }
                    } while (reader.hasNext());

                    if (type.equals("PerformanceTiming")) {
                        // The flag is set before parsing, so a malformed payload that only logs a
                        // JsonSyntaxException still counts as received.
                        performanceTimingReceived = true;
                        Gson mJson = new Gson();
                        try {
                            PerformanceTiming performance = mJson.fromJson
                                    (res, PerformanceTiming.class);
                            // A zero responseStart forces responseEnd to zero too, so the record
                            // never holds an end time without a start time.
                            if (performance.getResponseStart() == 0) {
                                performance.setResponseEnd(0L);
                            }
                            ((WBPerformance) owner.webService.networkInfo).setPerformanceTiming(performance);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("PerformanceResourceTiming")) {
                        Log.d(WebService.LOG_TAG, "PerformanceResourceTiming");
                        resourceTimingReceived = true;
                        Gson mJson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds a list of PerformanceResourceTiming objects instead of raw maps.
                        Type listType = new TypeToken<List<PerformanceResourceTiming>>() {
                        }.getType();

                        try {
                            List<PerformanceResourceTiming> resourceTimings = mJson.fromJson(res, listType);

                            // Both patterns need a whole name without whitespace ending in one of
                            // the listed extensions, matched case-insensitively. They are compiled
                            // once per callback, not once per entry.
                            Pattern pimg = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|ico|svg|webp))$)");
                            Matcher mimg;
                            Pattern pvideo = Pattern.compile("([^\\s]+(\\.(?i)(mp4|m4v|m3u8))$)");
                            Matcher mvideo;
                            for (PerformanceResourceTiming it : resourceTimings) {
                                // Only entries with an empty initiator type are classified, and
                                // each later check overrides the earlier ones. A name ending in
                                // .js matches neither pattern nor the .json or .css checks, so it
                                // ends as script. An unmatched name stays other. The three
                                // endsWith checks are case-sensitive.
                                if (it.getInitiatorType().isEmpty()) {
                                    it.setInitiatorType("other");
                                    mimg = pimg.matcher(it.getName());
                                    if (mimg.matches()) {
                                        it.setInitiatorType("img");
                                    }
                                    mvideo = pvideo.matcher(it.getName());
                                    if (mvideo.matches()) {
                                        it.setInitiatorType("video");
                                    }
                                    if (it.getName().endsWith(".json")) {
                                        it.setInitiatorType("xmlhttprequest");
                                    }
                                    if (it.getName().endsWith(".css")) {
                                        it.setInitiatorType("css");
                                    }
                                    if (it.getName().endsWith(".js")) {
                                        it.setInitiatorType("script");
                                    }
                                }
                            }

                            ((WBPerformance) owner.webService.networkInfo).setPerformanceResourceTimings(resourceTimings);

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                    }
                    Log.d(WebService.LOG_TAG, "perfRes: " + resourceTimingReceived);
                    Log.d(WebService.LOG_TAG, "perfTim: " + performanceTimingReceived);
                    // Both kinds may arrive in either order and in separate callbacks. The flags
                    // are cleared first, so a later pair starts fresh.
                    if (resourceTimingReceived && performanceTimingReceived) {
                        resourceTimingReceived = false;
                        performanceTimingReceived = false;
                        ((WBPerformance) owner.webService.networkInfo).setEndTime(System.currentTimeMillis());
                        owner.webService.networkInfo.setBackground(owner.webService.isTestCampaign);
                        owner.webService.networkInfo.setTestCampaignName(owner.webService.statusText);
                        owner.webService.networkInfo.setTestCampaignId(String.valueOf(owner.webService.actionCount));
                        owner.webService.networkInfo.setActionId(
                                owner.webService.isTestCampaign ? (long) owner.webService.webAction.actionId : null);
                        owner.webService.performanceData = (WBPerformance) owner.webService.networkInfo;
                        owner.webService.finishPerformance(owner.webService.performanceData);

                    }
                }
            }
        } catch (IOException e) {
            Log.e(WebService.LOG_TAG, "IOException", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
