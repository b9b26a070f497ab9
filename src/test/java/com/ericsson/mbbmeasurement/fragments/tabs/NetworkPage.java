package com.ericsson.mbbmeasurement.fragments.tabs;

import com.ericsson.mbbmeasurement.MenuPage;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;

/** Opens a test as a user does: the main screen's network page, then the test's row. */
final class NetworkPage {

    private NetworkPage() {
    }

    /**
     * titleId is a string resource naming the row. The page opened is always R.id.page_network.
     */
    static void open(MainPagerActivity main, int titleId) {
        MenuPage.open(main, R.id.page_network, titleId);
    }
}
