package com.ericsson.mbbmeasurement.testcampaign;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.ericsson.mbbmeasurement.testcampaign.listener.ItemListener;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one triggered campaign execution: its actions in order, each through its own measurement
 * service.
 */
public class TestCampaignExecutorService extends Service {

    /** Taken by TestCampaignTriggeringBroadcastReceiver, released when the execution ends. */
    public static PowerManager.WakeLock wakeLock;
    static List<ItemListener> itemListeners = new ArrayList<>();
    private static boolean running;

    int elapsedSeconds;
    Handler handler;
    private TestCampaignConfiguration campaign;
    private int actionIndex;
    private int totalSeconds;

    public static void addListener(ItemListener listener) {
        if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    public static void removeListener(ItemListener listener) {
        itemListeners.remove(listener);
    }

    public static boolean isRunning() {
        return running;
    }

    public class ExecutorBinder extends Binder {

        public TestCampaignConfiguration getCurrentCampaign() {
            return campaign;
        }

        public TestCampaignConfiguration getCurrentConfig() {
            return campaign;
        }

        public int getCurrentActionIndex() {
            return actionIndex;
        }

        public int getActionIndex() {
            return actionIndex;
        }

        public int getElapsedSeconds() {
            return elapsedSeconds;
        }

        public int getTotalSeconds() {
            return totalSeconds;
        }

        public void skip() {
        }

        public void stopCampaign() {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ExecutorBinder();
    }
}
