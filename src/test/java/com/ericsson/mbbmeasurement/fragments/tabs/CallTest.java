/*
 * Drives the call screen end to end against Robolectric's telephony and telecom shadows. It covers
 * placing a call, the app ending it after a minute or after twenty seconds unanswered, the saved
 * result in the call history, the start button lock caused by another app's notification, and
 * hanging up when the page is left. Setup grants the phone permissions and makes one in-service
 * SIM with a matching enabled phone account. It also wires bindService to a CallService the test
 * built itself, so the test delivers that service's start command and destroys it where the system
 * would. Two clocks are used: passTimeUntil moves the main looper's clock a second at a time,
 * while waitFor lets only real time pass for worker threads.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.MeasurementDatabaseTest;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.service.CallService;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The voice call test from the network page's call screen, after an earlier activation. The phone
 * and its network are Robolectric's telephony shadows: one SIM in service, and a network that
 * answers or not and hangs up when the app ends the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallTest.HangingUpNetwork.class)
public class CallTest {

    /**
     * Used both as the subscription's ICC id and as the phone account handle's id, so the placed
     * call's account can be matched to the SIM.
     */
    private static final String ICC_ID = "89460000000000000017";

    private Application app;
    private TelephonyManager telephony;
    private ServiceController<CallService> service;
    private MainPagerActivity main;

    /** The network's side of TelecomManager.endCall: the call ends, the phone goes idle. */
    @Implements(TelecomManager.class)
    public static class HangingUpNetwork extends ShadowTelecomManager {
        /**
         * Applies only from API level P, where TelecomManager has endCall. Setting CALL_STATE_IDLE
         * is the phone going back to idle after the hang-up.
         */
        @Implementation(minSdk = Build.VERSION_CODES.P)
        @Override
        public boolean endCall() {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                    .setCallState(TelephonyManager.CALL_STATE_IDLE);
            return true;
        }
    }

    @Before
    public void phoneWithOneSimInService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("1234", app.getString(R.string.account_type)), "240011234567890", null);
        AppSetupHelper.setTermsAccepted(app, true);
        MeasurementDatabaseTest.resetDatabase(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS);

        telephony = app.getSystemService(TelephonyManager.class);
        // A GSM phone with a ready SIM and a network in service.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        // Subscription id 1 is the single active SIM, in slot 0, and also the default voice
        // subscription.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(ICC_ID).setSimSlotIndex(0).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(1);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        // The phone account is registered as a call provider and enabled, so TelecomManager has an
        // account to place the call on.
        PhoneAccountHandle sim = new PhoneAccountHandle(new ComponentName("com.android.phone", "TelephonyConnectionService"), ICC_ID);
        telecom.registerPhoneAccount(PhoneAccount.builder(sim, "SIM").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        shadowOf(telecom).enablePhoneAccount(sim, true);

        // the system's part: bindService reaches this CallService
        service = Robolectric.buildService(CallService.class).create();
        // From here on, binding to CallService hands back the binder of the service built above,
        // so the screen and the test use the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
                service.get().onBind(new Intent(app, CallService.class)));

        main = Robolectric.setupActivity(MainPagerActivity.class);
        openTest(main);
    }

    @Test
    public void aCallThatConnectsStoresItsDurationAndTheHistoryShowsIt() {
        call("0701234567");
        ShadowTelecomManager.OutgoingCallRecord placed = shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall();
        // The typed number goes out as a tel: URI on the SIM's phone account.
        assertEquals("tel:0701234567", placed.address.toString());
        assertEquals(ICC_ID, placed.phoneAccount.getId());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // answered
        TextView termination = main.findViewById(R.id.call_termination);
        // Allows up to 70 simulated seconds; the termination text appears once the app has ended
        // the call.
        passTimeUntil(() -> termination.getText().length() > 0, 70);
        assertEquals("Successful", termination.getText().toString());
        String duration = ((TextView) main.findViewById(R.id.call_duration)).getText().toString();
        assertTrue(duration, duration.startsWith("01:0")); // ended at the first check past 60 s
        // The saved result is counted by polling in real time before the history tab is opened.
        waitFor(() -> savedCalls() == 1);
        main.findViewById(R.id.action_history).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.list_container);
        waitFor(() -> list.getChildCount() == 1);
        // The history row must show exactly the duration and the termination that the call screen
        // showed.
        assertEquals(duration, ((TextView) list.getChildAt(0).findViewById(R.id.duration_history)).getText().toString());
        assertEquals("Successful", ((TextView) list.getChildAt(0).findViewById(R.id.termination_history)).getText().toString());
    }

    @Test
    public void anotherMeasurementAppsNotificationLocksTheStartButton() {
        // notification access granted; another measurement app already shows its notification
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListenerForStartButton.class).flattenToString());
        // setupService creates the listener. The shadow then holds an active notification from
        // another package, which the listener reports once onListenerConnected is called below.
        NotificationListenerForStartButton listener = Robolectric.setupService(NotificationListenerForStartButton.class);
        shadowOf(listener).addActiveNotification("com.ericsson.othermeasurement", 2016,
                new Notification.Builder(app, "measurement").build());
        try {
            listener.onListenerConnected();
            idle();
            TextView start = main.findViewById(R.id.call_start_btn);
            assertFalse(start.isEnabled());
            assertEquals(app.getString(R.string.NPT_measurement_active), start.getText().toString());
        } finally {
            // The flag is static and outlives the test. It is cleared even when an assertion
            // fails, so it cannot carry into later tests in the same process.
            NotificationListenerForStartButton.ericssonNotificationActive = false;
        }
    }

    @Test
    public void aCallNotAnsweredIsEndedAfterTwentySecondsAsNotEstablished() {
        // Sets the number on the configuration tab. The configuration button opens a dialog whose
        // first EditText, found by editText, takes the number, and the positive button saves it
        // before the test tab is shown again.
        main.findViewById(R.id.action_config).performClick();
        idle();
        main.findViewById(R.id.CallConfigurationButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("0709876543");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.action_test).performClick();
        idle();
        // An empty number field makes the call go to the configured number, as the next assertion
        // checks.
        call("");
        assertEquals("tel:0709876543", shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall().address.toString());

        TextView termination = main.findViewById(R.id.call_termination);
        // The unanswered call must end 20 simulated seconds after being placed, give or take one
        // second.
        assertEquals(20, passTimeUntil(() -> termination.getText().length() > 0, 30), 1);
        assertEquals("No established", termination.getText().toString());
        // With no answer, the duration stays at 00:00.
        assertEquals("00:00", ((TextView) main.findViewById(R.id.call_duration)).getText().toString());
    }

    @Test
    public void leavingThePageDuringACallEndsItWithoutACrash() {
        call("0705550123");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // answered
        // Lets three simulated seconds of the answered call pass before the page is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Switching to the web page must stop and unbind CallService. The test checks the stop
        // request, then destroys the service as the system would.
        shadowOf(main).clickMenuItem(R.id.page_web);
        idle();
        // the system's part: the stopped and unbound service is destroyed
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The idle state comes from the shadow's endCall, which shows that destroying the service
        // hung up the call.
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState()); // hung up
        // the dialing thread ends: it unregisters its listener
        waitFor(() -> shadowOf(telephony).getEventFlags() == PhoneStateListener.LISTEN_NONE);
    }

    /** The stored calls, read as the history list reads them. */
    private int savedCalls() {
        // Capacity one, for the single answer. If no answer comes within five seconds, poll
        // returns null and unboxing it to int throws a NullPointerException.
        BlockingQueue<Integer> count = new ArrayBlockingQueue<>(1);
        new MeasurementDatabase(app).runQueryTask(new ResultCallback() {
            @Override
            public void onResult(ArrayList<MeasurementSummary> measurements, ArrayList<GeneralInfo> generalInfos) {
                count.add(measurements.size());
            }

            @Override
            public void onResultArrays(MeasurementSummary[] measurements, GeneralInfo[] generalInfos) {
            }
        }, MeasurementDatabase.CALL_LABEL);
        try {
            return count.poll(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the call test from the main screen's network page. */
    private void openTest(MainPagerActivity main) {
        // NetworkPage.open finds the call item by its title string.
        NetworkPage.open(main, R.string.call_item_title);
        idle();
    }

    /**
     * Depth-first search of the view tree for the first EditText, returning null when there is
     * none. A view that is not a ViewGroup ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Types the number (empty: the config tab's number is called), presses start, starts the
     * service as the system does, and waits until the call is placed.
     */
    private void call(String number) {
        ((EditText) main.findViewById(R.id.call_number)).setText(number);
        // The start click binds to CallService and then asks for it to be started. The last
        // started-service intent is that start, which the test delivers to its own service
        // instance. It then waits in real time until TelecomManager records an outgoing call.
        main.findViewById(R.id.call_start_btn).performClick();
        idle();
        List<Intent> started = shadowOf(app).getAllStartedServices(); // the binds, then the start
        Intent start = started.get(started.size() - 1);
        assertEquals(CallService.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, 1);
        waitFor(() -> !shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }

    /** Moves the clock a second at a time, at most maxSeconds, until check holds; the seconds passed. */
    private static int passTimeUntil(BooleanSupplier check, int maxSeconds) {
        // Each round moves the main looper's clock by one second and runs what became due. It then
        // sleeps 20 ms of real time for worker threads and runs the main looper again. The result
        // is the number of seconds moved: a check that first holds after the 20th move returns 20.
        // The assertion fails once s reaches maxSeconds with the check still false.
        int s = 0;
        for (; !check.getAsBoolean(); s++) {
            assertTrue("still waiting after " + maxSeconds + " s", s < maxSeconds);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep();
            idle();
        }
        return s;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds of real time without moving the clock. */
    private static void waitFor(BooleanSupplier check) {
        // The deadline comes from nanoTime, which wall-clock changes do not affect.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            // Turns an interruption into an AssertionError, so callers need no throws clause.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
