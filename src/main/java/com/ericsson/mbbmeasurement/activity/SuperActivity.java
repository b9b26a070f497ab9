package com.ericsson.mbbmeasurement.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.util.ErrorMessages;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

import app.activation.ActivationException;

/**
 * Base of the app's activities: the account manager, whether the device account exists, and the
 * error dialog for a failed step, as BaseMeasurementFragment has them for fragments.
 */
public class SuperActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so hasAccount works only after a subclass has called super.onCreate.
     */
    protected AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.get(this);
    }

    /**
     * True when at least one account of the app's account type exists on the device, whichever one
     * it is.
     */
    protected boolean hasAccount() {
        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));
        return accounts.length > 0;
    }

    /** Builds the error dialog and shows it on the UI thread, so it may be called from a worker. */
    protected AlertDialogView showErrorDialog(ActivationException ex) {
        // The dialog is built on the calling thread and only show is posted, so it may be returned
        // before it is visible.
        final AlertDialogView dialog = DialogFactory.createAlertDialog(this, ErrorMessages.getErrorMessage(ex, this), ex.getMessage());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }
}
