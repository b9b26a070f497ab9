/*
 * Hosts an account authenticator that the system reaches by binding to this service. onCreate
 * builds the authenticator before any bind request is served, and onBind returns that
 * authenticator's binder. When an account is added, the authenticator returns an intent for
 * LoginActivity that carries the caller's response object. Every other authenticator operation
 * returns null.
 */
package com.ericsson.mbbmeasurement.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ericsson.mbbmeasurement.activity.LoginActivity;

/**
 * The service which allows the authenticator to be constructed then to be bound to by the
 * system when adding an account is requested.
 */
public class AuthenticationService extends Service {

    /**
     * Created once in onCreate; onBind relies on it already existing.
     */
    private LoginAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new LoginAuthenticator(this);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Static nested class, so it holds no reference to the service beyond the context passed in.
     */
    private static class LoginAuthenticator extends AbstractAccountAuthenticator {
        private Context context;

        public LoginAuthenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Opens no screen itself; it returns a bundle whose KEY_INTENT entry tells the account
         * manager which activity to start.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, LoginActivity.class);
            // Passes the response object along under the account manager's key, so LoginActivity
            // receives it in its intent extras.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String arg0) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            return null;
        }
    }
}
