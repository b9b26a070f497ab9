package com.ericsson.newcommon.functionality.zipinstaller;

import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;

/**
 * Told how an app installation session stands.
 */
public interface InstallListener {
    /**
     * Called on install()'s thread, and on the main thread for system answers.
     */
    void onInstallSessionUpdated(InstallSessionState state);
}
