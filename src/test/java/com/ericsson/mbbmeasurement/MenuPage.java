/*
 * Clicks the given menu item of MainPagerActivity and idles the main looper so the page appears.
 * It then scans the page's menu list for the row whose title equals the given string resource and
 * clicks that row, idling again so the test's screen is shown.
 */
package com.ericsson.mbbmeasurement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ericsson.mbbmeasurement.activity.MainPagerActivity;

import java.util.Map;

/** Opens a test as a user does: a page of the main screen's menu, then the test's row. */
public final class MenuPage {

    private MenuPage() {
    }

    public static void open(MainPagerActivity main, int pageId, int titleId) {
        shadowOf(main).clickMenuItem(pageId);
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = main.findViewById(R.id.list_view_menu);
        String title = main.getString(titleId);
        for (int row = 0; row < tests.getCount(); row++) {
            // Each list item is a map; the row's title is read under the listview_title key and
            // compared with the resolved string.
            if (title.equals(((Map<?, ?>) tests.getItemAtPosition(row)).get("listview_title").toString())) {
                shadowOf(tests).performItemClick(row);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row matched, so a missing or renamed row fails here with its title.
        throw new AssertionError("the page has no row " + title);
    }
}
