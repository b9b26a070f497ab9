/*
 * Walks the start of the app from its launcher intent. It covers the terms of use on first start,
 * the login screen reached through the app's account authenticator when no account exists, and the
 * privacy link. launch() builds SplashActivity from the launcher intent, checks that it finishes
 * and returns the intent it started; the tests then build that activity themselves. The login test
 * runs a local TLS activation server on the port of the configured address and points the JDK's
 * trust settings at it. A finally block restores the security provider and clears those settings.
 */
package com.ericsson.mbbmeasurement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activation.ActivationServerStandIn;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.AuthenticationService;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Robolectric gives each test a fresh application, so state such as accepted terms does not
     * carry over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash must finish itself in every case; the returned intent is null when it started
        // nothing.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheTermsThatUnlockAtTheEnd() {
        Intent next = launch();
        // With the terms not yet accepted, the splash opens Main2Activity with TOU_SCREEN set to
        // true.
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("TOU_SCREEN", false));
        Main2Activity terms = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Button accept = terms.findViewById(R.id.acceptTermsOfUseButton);
        ScrollView scroll = terms.findViewById(R.id.TermsOfUseScrollview);
        // Robolectric draws no frames: dispatch the scroll changes as a frame would
        Runnable frame = () -> ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Two frames around an idle, so listeners added by posted work also see a scroll change.
        // At scroll position 0 the accept button must stay disabled.
        frame.run();
        ShadowLooper.idleMainLooper();
        frame.run();
        assertEquals(0, scroll.getScrollY());
        assertFalse(accept.isEnabled());

        // Scrolling to the bottom and then dispatching a frame is what enables the button.
        scroll.fullScroll(View.FOCUS_DOWN);
        frame.run();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(AppSetupHelper.isTermsAccepted(app));
        // no account yet: the add-account flow goes on with the account manager, not the main screen
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void withoutAnAccountTheLoginScreenShowsAndTheCodeIsRefused() throws Exception {
        AppSetupHelper.setTermsAccepted(app, true);
        // With the terms accepted but no account, launch returns null because the splash starts no
        // activity of its own.
        assertNull(launch());
        // Robolectric's AccountManager.addAccount only parks the request; ask the app's
        // authenticator for the screen as the system would, with the system's permission
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // A one-element array lets the anonymous response hand its result back out of the
        // callback.
        Bundle[] reply = new Bundle[1];
        // Binds the authenticator service with the authenticator action, wraps the binder in the
        // AIDL interface and asks it to add an account of the app's type. The token type, features
        // and options are all null.
        IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AuthenticationService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override public void onResult(Bundle result) { reply[0] = result; }
                    @Override public void onRequestContinued() { }
                    @Override public void onError(int code, String message) { }
                }, app.getString(R.string.account_type), null, null, null);
        // The reply carries an intent for LoginActivity that holds the authenticator response, so
        // the login screen can report back through it.
        Intent intent = reply[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        // ACCOUNT_MANAGER is taken away again, so the login screen runs with the app's own
        // permissions only.
        shadowOf(app).denyPermissions(Manifest.permission.ACCOUNT_MANAGER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // the user allows all that is asked; the system grants only what the manifest declares
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Answers start as 0, which is PERMISSION_GRANTED. Each declared permission is also
        // granted on the app itself, while each undeclared one is answered PERMISSION_DENIED.
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            if (declared.contains(asked.requestedPermissions[i])) {
                shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
            } else {
                answers[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // The login screen must keep running after these answers.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.bt_login).performClick();
        // Clicking login with no code entered only shows a toast asking for the activation code.
        assertEquals(app.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("240019876543210");
        // The local server listens on the port of the configured activation address, so the app's
        // request reaches it unchanged.
        int port = new URL(app.getString(R.string.fecs_url_address)).getPort();
        ActivationServerStandIn server = new ActivationServerStandIn(port);
        // The JDK's TLS reads these properties and trusts the server's certificate from its PKCS12
        // store.
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", ActivationServerStandIn.PASSWORD);
        // Robolectric's Conscrypt keeps the trust store it saw first; the JDK's TLS reads the one set here
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            ((EditText) login.findViewById(R.id.username)).setText("TRIAL-0001");
            login.findViewById(R.id.bt_login).performClick();
            // Polls up to 200 times at 50 ms, about 10 s, running main-looper work each time,
            // until the result dialog appears. A timeout does not fail here; the assertions below
            // do.
            for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialogView); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Conscrypt goes back at position 1, the highest priority. The server is stopped and
            // the properties cleared even if the wait throws, so later tests see the usual TLS
            // setup.
            Security.insertProviderAt(conscrypt, 1);
            server.stop();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the plain refusal message, not the one for a connection that failed
        assertEquals(app.getString(R.string.activation_failed),
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // The refused code must not have added any account of the app's type.
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("open://privacy"));
        assertEquals(Main2Activity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Main2Activity policy = Robolectric.buildActivity(Main2Activity.class, link).setup().get();
        assertEquals(app.getString(R.string.privacy_policy_use),
                ((TextView) policy.findViewById(R.id.TermsOfUseTextHeadline)).getText().toString());
        // Only one word of the policy text is checked, not the whole text.
        assertTrue(((TextView) policy.findViewById(R.id.TermsOfUseText)).getText().toString().contains("deletion"));
        // terms not accepted yet: closing the policy goes on to the terms
        policy.findViewById(R.id.acceptTermsOfUseButton).performClick();
        assertTrue(shadowOf(policy).getNextStartedActivity().getBooleanExtra("TOU_SCREEN", false));
    }
}
