/*
 * Names each kind of test whose history the app keeps. Each kind maps to its display label, the
 * layouts used for its history list rows and headers, and a category path. Several video kinds
 * share one generic row and header layout, while network tests and web each have their own.
 * getFragmentTitle builds pager tab titles from a two-entry table.
 */
package com.ericsson.mbbmeasurement.util;

import android.text.TextUtils;

import com.ericsson.mbbmeasurement.R;

public enum TestHistoryType {
    OOKLA("Ookla"),
    NETWORK_SPEED_TEST("Network"),
    TRACEROUTE("Traceroute"),
    CALL("Call"),
    NETFLIX("Neflix"),
    YOUTUBE_NATIVE("YouTube Native"),
    YOUTUBE("YouTube"),
    YOUTUBE_IFRAME("YouTube IFrame"),
    VIDEO("Video"),
    FACEBOOK("Facebook"),
    YOUKU("Youku"),
    IQIYI("iQIYI"),
    WEB("Web");

    /**
     * Only two tabs exist here, so getFragmentTitle accepts positions 0 and 1; any other position
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] titles = new String[]{
            "HISTORY",
            "MAP"
    };

    /**
     * Label passed to the constructor; both getValue and getPagerActivityBarTitle return it
     * unchanged.
     */
    String m_title;

    /**
     * Fixed key string exposed for callers; nothing in this enum reads it.
     */
    public static final String HISTORY_TYPE_BUNDLE_KEY = "history_type_bundle_key";

    private TestHistoryType(String title) {
        m_title = title;
    }

    /**
     * Position 0 with "Call" gives "Call HISTORY"; a null or empty testTitle gives just "HISTORY".
     */
    public static String getFragmentTitle(int position, String testTitle) {
        String pagerTab = titles[position];
        return ((!TextUtils.isEmpty(testTitle)) ? testTitle + " " + pagerTab : pagerTab);
    }

    public String getValue() {
        return m_title;
    }

    public String getPagerActivityBarTitle() {
        return m_title;
    }

    /**
     * @return layout id of the history row for the corresponding test
     */
    public int getEntryLayoutForAdapter() {
        // Every constant has a case, so the -1 default is reached only if a constant is added
        // without one.
        switch (this) {
            case OOKLA:
                return R.layout.ookla_historyrow;
            case NETWORK_SPEED_TEST:
                return R.layout.network_historyrow;
            case TRACEROUTE:
                return R.layout.traceroute_historyrow;
            case CALL:
                return R.layout.call_historyrow;
            case YOUTUBE:
            case YOUTUBE_IFRAME:
            case VIDEO:
            case FACEBOOK:
            case NETFLIX:
            case YOUKU:
            case IQIYI:
            case YOUTUBE_NATIVE:
                return R.layout.generic_video_history_row;
            case WEB:
                return R.layout.w3c_generic_history_row;
            default:
                return -1;
        }
    }

    /**
     * Mirrors getEntryLayoutForAdapter: the same eight video kinds share one header layout, and -1
     * again marks a constant with no case.
     */
    public int getListHeaderForHistory() {
        switch (this) {
            case OOKLA:
                return R.layout.ookla_history_headers;
            case NETWORK_SPEED_TEST:
                return R.layout.network_test_history_headers;
            case TRACEROUTE:
                return R.layout.traceroute_history_headers;
            case CALL:
                return R.layout.call_history_headers;
            case YOUTUBE:
            case YOUTUBE_IFRAME:
            case VIDEO:
            case FACEBOOK:
            case NETFLIX:
            case YOUKU:
            case IQIYI:
            case YOUTUBE_NATIVE:
                return R.layout.generic_video_history_row_title;
            case WEB:
                return R.layout.web_w3c_history_headers;
            default:
                return -1;
        }
    }

    /**
     * Paths read as category/name, so WEB gives "Web/Web via W3C"; null marks a constant with no
     * case.
     */
    public String getActionType() {
        switch (this) {
            case OOKLA:
                return "Network/Ookla Speed Test";
            case NETWORK_SPEED_TEST:
                return "Network/Network Test";
            case TRACEROUTE:
                return "Network/Traceroute";
            case CALL:
                return "Network/Call";
            case YOUTUBE:
                return "Media/YouTube";
            case VIDEO:
                return "Media/Video";
            case FACEBOOK:
                return "Media/Facebook";
            case NETFLIX:
                return "Media/Netflix";
            case YOUKU:
                return "Media/Youku";
            case IQIYI:
                return "Media/iQIYI";
            case YOUTUBE_NATIVE:
                return "Media/YouTube Native";
            case YOUTUBE_IFRAME:
                return "Media/YouTube IFrame";
            case WEB:
                return "Web/Web via W3C";
            default:
                return null;
        }
    }
}
