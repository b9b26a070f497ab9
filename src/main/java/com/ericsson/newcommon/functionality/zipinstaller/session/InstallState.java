package com.ericsson.newcommon.functionality.zipinstaller.session;

/**
 * Where an app installation session stands.
 */
public enum InstallState {
    /**
     * Reported once per session, right after it is created.
     */
    INSTALLING,
    INSTALLATION_SUCCEED,
    INSTALLATION_FAILED
}
