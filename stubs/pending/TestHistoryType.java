package com.ericsson.mbbmeasurement.util;

/**
 * Build-time placeholder, not a stand-in for outside code: the real
 * src/main/java/.../util/TestHistoryType.java stays on the pom's exclusion list until the history
 * row and header layouts it names arrive from the history branch, yet the video details screen
 * switches on its constants. Delete this file when the real one leaves the exclusion list (javac
 * then reports a duplicate class).
 */
public enum TestHistoryType {
    OOKLA, NETWORK_SPEED_TEST, TRACEROUTE, CALL, NETFLIX, YOUTUBE_NATIVE, YOUTUBE, YOUTUBE_IFRAME, VIDEO, FACEBOOK, YOUKU, IQIYI, WEB
}
