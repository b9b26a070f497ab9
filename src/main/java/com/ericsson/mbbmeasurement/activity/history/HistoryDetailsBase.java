package com.ericsson.mbbmeasurement.activity.history;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.SuperActivity;
import com.ericsson.mbbmeasurement.config.DateFormats;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.LocationSample;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the history details screens: a toolbar with a back arrow, and the stored result named by
 * the long extra "id", loaded through MeasurementDatabase on each resume and shown in value rows
 * where a value that was not stored reads "-".
 */
public abstract class HistoryDetailsBase extends SuperActivity implements ResultCallback {
    public static final String ID_KEY = "id";
    /**
     * Null when the intent has no "id" extra; then nothing is loaded and the rows keep the layout
     * text.
     */
    private Long historyId;
    private MeasurementDatabase historyDatabase;

    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    /** Fills the rows of this screen's type; runs on the UI thread. */
    protected abstract void showDetails(MeasurementSummary summary);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleId());
        if (getIntent().hasExtra(ID_KEY)) {
            // A long with -1 as fallback, so an extra of another type yields -1 rather than null.
            historyId = getIntent().getLongExtra(ID_KEY, -1);
        }
        historyDatabase = new MeasurementDatabase(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (historyId != null) {
            // Loading again on every resume shows the stored result afresh after returning from
            // another screen.
            historyDatabase.runUpdateTask(this, historyId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(ArrayList<MeasurementSummary> result, ArrayList<GeneralInfo> infos) {
        // The database answers from a worker thread.
        runOnUiThread(() -> {
            // Only the first summary is shown, and an empty result leaves the screen untouched.
            if (!result.isEmpty()) {
                // The status row is filled before showDetails, so it is set even when the subclass
                // returns early.
                setValue(R.id.status_value, StatusCode.getStatusCodeStringRepresentation(this, result.get(0).getStatusCode()), "");
                showDetails(result.get(0));
            }
        });
    }

    @Override
    public void onResultArrays(MeasurementSummary[] result, GeneralInfo[] infos) {
    }

    /** The value with its unit, a Float to two decimals; "-" when it is missing. */
    protected void setValue(int viewId, Object value, String unit) {
        // A Float uses two decimals with a dot in any locale, so 3.14159f reads "3.14". A null
        // value reads "-" with no unit, and an empty unit adds no space: 5 with "ms" reads "5 ms".
        String text = value instanceof Float ? String.format(Locale.US, "%.2f", value) : String.valueOf(value);
        ((TextView) findViewById(viewId)).setText(value == null ? "-" : unit.isEmpty() ? text : text + " " + unit);
    }

    /** The rows every details screen has: date and time, technology and the first location. */
    protected void showCommon(Long time, String technology, List<LocationSample> locations) {
        // A null time makes the whole row "-" rather than half a date.
        setValue(R.id.date_value, time == null ? null
                : DateFormats.DATE_FORMAT.format(time) + ", " + DateFormats.TIME_FORMAT.format(time), "");
        setValue(R.id.technology_value, technology, "");
        // Only the first location sample is used. A null or empty list makes both coordinates read
        // "-".
        LocationSample location = locations == null || locations.isEmpty() ? null : locations.get(0);
        setValue(R.id.latitude_value, location == null ? null : location.getLatitude(), "");
        setValue(R.id.longitude_value, location == null ? null : location.getLongitude(), "");
    }
}
