/*
 * Routes accessibility events by package name to the test that drives that app: YouTube native,
 * Netflix or Ookla. The first event from one of these apps while its test runs binds that test's
 * service, and the connection callback hands on the screen at once (for Netflix and Ookla); later
 * events hand on getRootInActiveWindow directly. An event from one of these apps while its test is
 * not running, an unbind, or refreshState with no test running drops all three bindings through
 * releaseTest. The static instance set in onServiceConnected lets refreshState reach the live
 * service.
 */
package com.ericsson.mbbmeasurement.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.NetflixService;
import com.ericsson.mbbmeasurement.service.OoklaSpeedtestService;
import com.ericsson.mbbmeasurement.service.YoutubeNativeService;

/**
 * The app's accessibility service: while a test that drives another app runs, it binds to that
 * test and hands it the screen of the watched app each time the app's window changes.
 */
public class CustomAccessibilityService extends AccessibilityService {
    private static final String TAG = "CustomAccessibilityService";

    /**
     * Set when the system connects the service and cleared in onUnbind; refreshState does nothing
     * while it is null.
     */
    private static CustomAccessibilityService instance;

    private OoklaSpeedtestService.OoklaBinder ooklaBinder;
    /**
     * True once bindService for the Ookla test succeeded; it stops repeated binds while
     * onServiceConnected is still pending.
     */
    private boolean bound;
    private YoutubeNativeService.ServiceBinder youtubeBinder;
    private boolean youtubeBound;

    private final ServiceConnection youtubeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            youtubeBinder = (YoutubeNativeService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            youtubeBinder = null;
        }
    };
    private NetflixService.NetflixTestBinder netflixBinder;
    private boolean netflixBound;

    private final ServiceConnection testConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ooklaBinder = (OoklaSpeedtestService.OoklaBinder) service;
            // the screen shown while binding is handed on now
            forward(getRootInActiveWindow());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ooklaBinder = null;
        }
    };

    private final ServiceConnection netflixConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            netflixBinder = (NetflixService.NetflixTestBinder) service;
            // The Netflix screen shown while the binding was made is handed on at once.
            forwardNetflix(getRootInActiveWindow());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            netflixBinder = null;
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Stored so that the static refreshState can reach this running service.
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null && event.getPackageName() != null
                && event.getPackageName().toString().equals(getString(R.string.youtube_native_package_name))) {
            // An event from YouTube after its test ended drops every binding, not only the YouTube
            // one.
            if (!YoutubeNativeService.isRunning) {
                releaseTest();
            } else if (youtubeBinder != null) {
                youtubeBinder.handleAccessibilityEvent(this, getRootInActiveWindow());
            } else if (!youtubeBound) {
                // When bindService returns false the flag stays false, so the next event tries
                // again.
                youtubeBound = bindService(new Intent(this, YoutubeNativeService.class), youtubeConnection, BIND_AUTO_CREATE);
            }
            return;
        }
        if (event != null && event.getPackageName() != null
                && event.getPackageName().toString().equals(getString(R.string.netflix_package_name))) {
            onNetflixEvent();
            return;
        }
        // Events from any other app are ignored.
        if (event == null || event.getPackageName() == null
                || !event.getPackageName().toString().equals(getString(R.string.ookla_package_name))) {
            return;
        }
        if (!OoklaSpeedtestService.isRunning()) {
            releaseTest();
            return;
        }
        if (ooklaBinder != null) {
            forward(getRootInActiveWindow());
        } else if (!bound) {
            bound = bindService(new Intent(this, OoklaSpeedtestService.class), testConnection, BIND_AUTO_CREATE);
        }
    }

    private void forward(AccessibilityNodeInfo root) {
        // The running flag is checked again because a binder can outlive the test it belongs to.
        if (ooklaBinder != null && root != null && OoklaSpeedtestService.isRunning()) {
            ooklaBinder.forwardNodeInfo(this, root);
        }
    }

    private void onNetflixEvent() {
        if (!NetflixService.isRunning()) {
            releaseTest();
            return;
        }
        if (netflixBinder != null) {
            forwardNetflix(getRootInActiveWindow());
        } else if (!netflixBound) {
            // As with Ookla, a failed bindService is tried again on the next Netflix event.
            netflixBound = bindService(new Intent(this, NetflixService.class), netflixConnection, BIND_AUTO_CREATE);
        }
    }

    private void forwardNetflix(AccessibilityNodeInfo root) {
        if (netflixBinder != null && root != null && NetflixService.isRunning()) {
            netflixBinder.handleAccessibilityEvent(this, root);
        }
    }

    /**
     * Drops the binding to a test that has ended.
     */
    private void releaseTest() {
        // Each flag and binder is cleared here directly, because onServiceDisconnected is not
        // called when a binding is dropped with unbindService.
        if (bound) {
            bound = false;
            ooklaBinder = null;
            unbindService(testConnection);
        }
        if (youtubeBound) {
            youtubeBound = false;
            youtubeBinder = null;
            unbindService(youtubeConnection);
        }
        if (netflixBound) {
            netflixBound = false;
            netflixBinder = null;
            unbindService(netflixConnection);
        }
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "interrupted");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        releaseTest();
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * Called when the app's screens come back: the binding of an ended test is dropped.
     */
    public static void refreshState() {
        // The bindings are only dropped when none of the three tests is running.
        if (instance != null && !OoklaSpeedtestService.isRunning() && !YoutubeNativeService.isRunning && !NetflixService.isRunning()) {
            instance.releaseTest();
        }
    }

    public static void onAppResumed() {
        refreshState();
    }
}
