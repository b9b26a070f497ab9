package com.ericsson.mbbmeasurement.fragments.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;

import java.util.Map;

/** Opens a test as a user does: the main screen's network page, then the test's row. */
final class NetworkPage {

    private NetworkPage() {
    }

    static void open(MainPagerActivity main, int titleId) {
        shadowOf(main).clickMenuItem(R.id.page_network);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        String title = main.getString(titleId);
        for (int row = 0; row < tests.getCount(); row++) {
            if (title.equals(((Map<?, ?>) tests.getItemAtPosition(row)).get("listview_title").toString())) {
                shadowOf(tests).performItemClick(row);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the network page has no row " + title);
    }
}
