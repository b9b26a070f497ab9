package com.ericsson.mbbmeasurement;

import android.app.Application;

import com.ericsson.mbbmeasurement.config.AppSettings;
import com.ericsson.mbbmeasurement.config.RemoteConfigHelper;
import com.google.firebase.FirebaseApp;

/**
 * The application: the settings facade that screens and services reach through
 * getAppConfig(), and the remote configuration defaults, set once at start.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initDefaults, so any Firebase service that the defaults reach is ready by
        // then.
        FirebaseApp.initializeApp(this);
        RemoteConfigHelper.initDefaults(this);
    }

    public AppSettings getAppConfig() {
        // AppSettings is built from the application context, which lives as long as the process.
        return AppSettings.getInstance(this);
    }
}
