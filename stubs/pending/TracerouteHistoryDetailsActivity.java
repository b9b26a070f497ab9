package com.ericsson.mbbmeasurement.activity.history;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder so that HistoryListFragment compiles until the real details screen arrives from the
 * details branch; deleted when that branch merges.
 */
public class TracerouteHistoryDetailsActivity extends AppCompatActivity {
}
