/*
 * Relays a skip-button broadcast to every registered ModelCallback by passing it the loop-mode-on
 * value. Listeners are kept in a static list, so registrations are shared across the process and
 * last until removeListener is called.
 */
package com.ericsson.mbbmeasurement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ericsson.android.network.common.model.CampaignLoopMode;
import com.ericsson.mbbmeasurement.callback.ModelCallback;

import java.util.ArrayList;
import java.util.List;

public class SkipButtonReceiver extends BroadcastReceiver {

    /**
     * Adding the same listener twice means it is notified twice, and each removeListener call
     * drops only one occurrence.
     */
    private static List<ModelCallback> listeners = new ArrayList<>();

    public static void addListener(ModelCallback listener) {
        listeners.add(listener);
    }

    public static void removeListener(ModelCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Receiver", "Skip button pressed");

        // Any broadcast with a non-null action is treated as a skip press. The action's value is
        // not compared.
        if (intent.getAction() != null) {
            for(ModelCallback listener : listeners) {
                listener.onModel(CampaignLoopMode.TYPE_TEST_CAMPAIGN_LOOP_MODE_ON);
            }
        }
    }
}
