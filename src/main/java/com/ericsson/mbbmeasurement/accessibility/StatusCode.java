/*
 * Maps numeric result codes to enum constants and to string resource IDs for short user-facing
 * summaries. Class initialisation fills two static maps: one from int code to constant, which
 * backs valueOf(int), and one from constant to string resource ID.
 * getStatusCodeStringRepresentation turns an int code into a localised summary through a Context,
 * with a generic text as fallback. shouldAddMediaSummaryWhenStatusCodeIs picks the subset of codes
 * that should also get a media summary.
 */
package com.ericsson.mbbmeasurement.accessibility;

import android.content.Context;

import com.ericsson.mbbmeasurement.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant holds an int code that is unique among the declared constants, so the
 * int-to-constant lookup is one-to-one.
 */
public enum StatusCode {
    OK(200),

    UNKNOWN_ERROR(500),
    STATUS_CODE_NOT_IMPLEMENTED(501),

    TEST_CAMPAIGN_TIMEOUT(600),
    TEST_ABORTED_BY_USER(601),
    TEST_CAMPAIGN_OCCURRENCE_SKIPPED_BY_USER(602),
    TEST_TIMEOUT(603),

    ERROR_NO_INTERNET_CONNECTION(700),
    ERROR_INTERNET_CONNECTION_LOST(701),
    INACTIVITY_TIMEOUT(702),
    USER_INTERACTION(703),
    ERROR_ACCESS_TECHNOLOGY_NOT_ALLOWED(704),
    ERROR_ACTION_NOT_SUPPORTED_IN_LICENSE_TYPE(705),
    DISPLAY_OVER_APPS_PERMISSION(706),
    ACCESSIBILITY_NOT_ENABLED(707),
    SYSTEM_LANGUAGE_NOT_IN_ENGLISH(708),
    ROAMING_NOT_ALLOWED_IN_TC(709),
    ERROR_TEST_CAMPAIGN_ACTION_TIMEOUT(710),

    INVALID_OR_NON_EXISTING_VIDEO_ID(2001),
    ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE(2002),

    YOUTUBE_NOT_INSTALLED(2101),
    YOUTUBE_VERSION_ERROR(2103),
    ACCESSIBILITY_NOT_INSTALLED(2104),
    PROBLEM_WITH_YOUTUBE_SERVER(2107),

    NETFLIX_NOT_INSTALLED_ERROR(2201),
    NETFLIX_VERSION_ERROR(2202),
    INTERNET_CONNECTION_NOT_FAST_ENOUGH(2203),
    SESSION_NOT_INITIATED(2204),
    NUMBER_SCREENS_EXCEEDED(2205),

    OOKLA_NOT_INSTALLED_ERROR(3101),
    OOKLA_VERSION_ERROR(3102),
    OOKLA_SPEEDTEST_INITIAL_CONFIGURATION_PENDING(3103),
    OOKLA_NO_CUSTOM_SERVER_FOUND(3104),
    OOKLA_RESULT_NOT_FOUND(3105);

    /**
     * Keys are the boxed int codes and values are constants; the map is a raw type, which is why
     * valueOf casts its result.
     */
    private static Map map = new HashMap<>();
    /**
     * Every declared constant gets an entry in the static block below. Without an entry, a code
     * would fall back to the generic "no summary" text.
     */
    private static Map<StatusCode, Integer> stringRepresentationMap = new HashMap<>();
    private final int value;

    static {
        for (StatusCode accessibilityCode : StatusCode.values()) {
            // If two constants ever shared a value, the later constant in values() order would
            // overwrite the earlier one here, and valueOf would only find that later one.
            map.put(accessibilityCode.value, accessibilityCode);
        }
        // Order of the puts does not matter in a HashMap; the 3105 entry going in before 3103 and
        // 3104 has no effect on lookups.
        stringRepresentationMap.put(StatusCode.OK,
                R.string.status_code_200_summary);
        stringRepresentationMap.put(StatusCode.UNKNOWN_ERROR,
                R.string.status_code_500_summary);
        stringRepresentationMap.put(StatusCode.STATUS_CODE_NOT_IMPLEMENTED,
                R.string.status_code_501_summary);
        stringRepresentationMap.put(StatusCode.TEST_CAMPAIGN_TIMEOUT,
                R.string.status_code_600_summary);
        stringRepresentationMap.put(StatusCode.TEST_ABORTED_BY_USER,
                R.string.status_code_601_summary);
        stringRepresentationMap.put(StatusCode.TEST_CAMPAIGN_OCCURRENCE_SKIPPED_BY_USER,
                R.string.status_code_602_summary);
        stringRepresentationMap.put(StatusCode.TEST_TIMEOUT,
                R.string.status_code_603_summary);
        stringRepresentationMap.put(StatusCode.ERROR_NO_INTERNET_CONNECTION,
                R.string.status_code_700_summary);
        stringRepresentationMap.put(StatusCode.ERROR_INTERNET_CONNECTION_LOST,
                R.string.status_code_701_summary);
        stringRepresentationMap.put(StatusCode.INACTIVITY_TIMEOUT,
                R.string.status_code_702_summary);
        stringRepresentationMap.put(StatusCode.USER_INTERACTION,
                R.string.status_code_703_summary);
        stringRepresentationMap.put(StatusCode.ERROR_ACCESS_TECHNOLOGY_NOT_ALLOWED,
                R.string.status_code_704_summary);
        stringRepresentationMap.put(StatusCode.ERROR_ACTION_NOT_SUPPORTED_IN_LICENSE_TYPE,
                R.string.status_code_705_summary);
        stringRepresentationMap.put(StatusCode.DISPLAY_OVER_APPS_PERMISSION,
                R.string.status_code_706_summary);
        stringRepresentationMap.put(StatusCode.ACCESSIBILITY_NOT_ENABLED,
                R.string.status_code_707_summary);
        stringRepresentationMap.put(StatusCode.SYSTEM_LANGUAGE_NOT_IN_ENGLISH,
                R.string.status_code_708_summary);
        stringRepresentationMap.put(StatusCode.ROAMING_NOT_ALLOWED_IN_TC,
                R.string.status_code_709_summary);
        stringRepresentationMap.put(StatusCode.INVALID_OR_NON_EXISTING_VIDEO_ID,
                R.string.status_code_2001_summary);
        stringRepresentationMap.put(StatusCode.ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE,
                R.string.status_code_2002_summary);
        stringRepresentationMap.put(StatusCode.YOUTUBE_NOT_INSTALLED,
                R.string.status_code_2101_summary);
        stringRepresentationMap.put(StatusCode.YOUTUBE_VERSION_ERROR,
                R.string.status_code_2103_summary);
        stringRepresentationMap.put(StatusCode.ACCESSIBILITY_NOT_INSTALLED,
                R.string.status_code_2104_summary);
        stringRepresentationMap.put(StatusCode.PROBLEM_WITH_YOUTUBE_SERVER,
                R.string.status_code_2107_summary);
        stringRepresentationMap.put(StatusCode.NETFLIX_NOT_INSTALLED_ERROR,
                R.string.status_code_2201_summary);
        stringRepresentationMap.put(StatusCode.NETFLIX_VERSION_ERROR,
                R.string.status_code_2202_summary);
        stringRepresentationMap.put(StatusCode.INTERNET_CONNECTION_NOT_FAST_ENOUGH,
                R.string.status_code_2203_summary);
        stringRepresentationMap.put(StatusCode.SESSION_NOT_INITIATED,
                R.string.status_code_2204_summary);
        stringRepresentationMap.put(StatusCode.NUMBER_SCREENS_EXCEEDED,
                R.string.status_code_2205_summary);
        stringRepresentationMap.put(StatusCode.OOKLA_NOT_INSTALLED_ERROR,
                R.string.status_code_3101_summary);
        stringRepresentationMap.put(StatusCode.OOKLA_VERSION_ERROR,
                R.string.status_code_3102_summary);
        stringRepresentationMap.put(StatusCode.OOKLA_RESULT_NOT_FOUND,
                R.string.status_code_3105_summary);
        stringRepresentationMap.put(StatusCode.OOKLA_SPEEDTEST_INITIAL_CONFIGURATION_PENDING,
                R.string.status_code_3103_summary);
        stringRepresentationMap.put(StatusCode.OOKLA_NO_CUSTOM_SERVER_FOUND,
                R.string.status_code_3104_summary);
        stringRepresentationMap.put(StatusCode.ERROR_TEST_CAMPAIGN_ACTION_TIMEOUT,
                R.string.status_code_710_summary);
    }

    StatusCode(int value) {
        this.value = value;
    }

    /**
     * Resolves the code to a constant, then the constant to a resource ID, then the ID to text
     * through the given Context. For example, 2203 gives INTERNET_CONNECTION_NOT_FAST_ENOUGH, then
     * R.string.status_code_2203_summary, then that string in the current locale.
     */
    public static String getStatusCodeStringRepresentation(
            final Context context,
            final int value) {
        // For an int that is not a declared code, valueOf returns null. containsKey(null) is then
        // false on this HashMap, so control falls through to the generic summary.
        if (stringRepresentationMap.containsKey(StatusCode.valueOf(value)))
            return context.getString(stringRepresentationMap.get(StatusCode.valueOf(value)));
        // Since every constant has a mapping, this line is reached only for ints that match no
        // constant.
        return context.getString(R.string.status_code_no_summary);
    }

    /**
     * Returns true for exactly the eleven codes listed in the switch and false for every other
     * declared code.
     */
    public static boolean shouldAddMediaSummaryWhenStatusCodeIs(
            final int value) {
        // The value must be a declared code: valueOf returns null otherwise, and switching on a
        // null enum throws NullPointerException.
        switch (StatusCode.valueOf(value)) {
            case OK:
            case STATUS_CODE_NOT_IMPLEMENTED:
            case UNKNOWN_ERROR:
            case TEST_CAMPAIGN_TIMEOUT:
            case USER_INTERACTION:
            case TEST_CAMPAIGN_OCCURRENCE_SKIPPED_BY_USER:
            case TEST_TIMEOUT:
            case TEST_ABORTED_BY_USER:
            case INACTIVITY_TIMEOUT:
            case ERROR_INTERNET_CONNECTION_LOST:
            case ERROR_PLAYED_VIDEO_DOES_NOT_MATCH_THE_EXPECTED_ONE:
                return true;
            default: return false;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the compiler-generated valueOf(String) with an int lookup; it returns null when no
     * constant carries that code.
     */
    public static StatusCode valueOf(int accessibilityCode) {
        return (StatusCode) map.get(accessibilityCode);
    }

}
