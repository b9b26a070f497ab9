/*
 * Lists history tab kinds and builds pager tab titles from a fixed title table indexed by tab
 * position.
 */
package com.ericsson.mbbmeasurement.util;

import android.text.TextUtils;

public enum HistoryTabType {
    USUAL_HISTORY,
    NETFLIX_HISTORY,
    YOUTUBE_NATIVE,
    MAP_HISTORY,
    YOUKU_HISTORY,
    IQIYI_HISTORY,
    ERICSSON_HISTORY,
    FACEBOOK_HISTORY;

    private static final String[] titles = new String[]{
            "HISTORY",
            "MAP",
            "YOUKU",
            "IQIYI",
            "ERICSSON",
            "FACEBOOK"
    };

    /**
     * Position indexes titles directly: 1 with "YouTube" gives "YouTube MAP", and an empty
     * testTitle gives just "MAP".
     */
    public static String getFragmentTitle(int position, String testTitle) {
        String pagerTab = titles[position];
        return ((!TextUtils.isEmpty(testTitle)) ? testTitle + " " + pagerTab : pagerTab);
    }


}
