/*
 * Runs the activation screen. The user types a code, and logIn validates and strips it, then runs
 * LoginTask off the main thread while a ViewFlipper shows a spinner page. On success the task
 * stores the string returned by ActivationNetwork.activate through AccountUtils. The UI thread
 * then registers an Android account named after the code, with the password from
 * NetworkUtils.getImsi. It reports that account to any AccountAuthenticatorResponse in the intent,
 * then starts TestCampaignUpdaterService and MainPagerActivity. onCreate also requests missing
 * permissions and shows an expired-code notice, and onRequestPermissionsResult closes the screen
 * when a permission is denied.
 */
package com.ericsson.mbbmeasurement.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.activation.ActivationException;
import app.activation.ActivationNetwork;
import app.activation.DebugLog;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignUpdaterService;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.DialogFactory;
import com.ericsson.mbbmeasurement.util.csv.AlertDialogHelper;
import com.ericsson.mbbmeasurement.view.AlertDialogView;

import net.telephony.NetworkUtils;

import java.util.Calendar;

public class LoginActivity extends SuperActivity {

    /**
     * Activation code field; its sanitised text becomes both the activation parameter and the
     * account name.
     */
    private EditText usernameInput;
    /**
     * Child 0 is the input form and child 1 is the loading page; showLoadingPage and
     * showPreviousPage depend on that order.
     */
    private ViewFlipper loginFlipper;
    private ImageView loadingSpinner;

    /**
     * Runs on the UI thread after a successful activation. It re-reads the input field rather than
     * reusing the string sent to the task, so the same sanitising is applied again before saving.
     */
    private void addAccount2() {
        DebugLog.log(this, "addAccount()");

        String username = usernameInput.getText().toString();
        username = sanitizeUsername(username);
        // The account password is the value from NetworkUtils.getImsi, not anything the user
        // typed.
        String password = NetworkUtils.getImsi(this);

        DebugLog.log(this, "Adding account with username: " + username);

        saveAccount(username, password);
    }

    /**
     * Strips every space, percent sign and double quote. For example, ` 12 34%"` becomes "1234".
     * None of these characters is special in the regex that replaceAll takes.
     */
    private static String sanitizeUsername(String userName) {
        return userName.replaceAll(" ", "")
                .replaceAll("%", "")
                .replaceAll("\"", "");
    }

    /**
     * Without intent extras the method does nothing past addAccountExplicitly: no result is
     * reported, no service or activity is started, and the screen stays open.
     */
    private void saveAccount(String username, String password) {
        final Account account = new Account(username,
                getString(R.string.account_type));
        final AccountManager am = (AccountManager) getSystemService(
                ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account cannot be added, for instance when
        // it already exists.
        final boolean added = am.addAccountExplicitly(account, password, null);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (added) {
                // The response is present only when the account framework launched this activity
                // for an add-account request. When it is null the result is simply not reported.
                final AccountAuthenticatorResponse response = extras
                        .getParcelable (
                                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

                // return the account name and type to the caller
                final Bundle returnedBundle = new Bundle();
                returnedBundle.putString(AccountManager.KEY_ACCOUNT_NAME, username);
                returnedBundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
                        getString(R.string.account_type)
                );

                if (response != null)
                    response.onResult(returnedBundle);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                am.removeAccountExplicitly(account);
                if (!am.addAccountExplicitly(account, password, null)) {
                    // After this toast the flow still goes on to start the service and the main
                    // screen.
                    Toast.makeText(this, getString(R.string.error_login), Toast.LENGTH_LONG)
                            .show();
                }
            }
            // Runs whether or not the account was added, as long as extras were present. finish()
            // then removes the login screen from the back stack.
            startService(new Intent(this, TestCampaignUpdaterService.class));
            startActivity(new Intent(this, MainPagerActivity.class));
            finish();
        }
    }

    /**
     * Inner class, so its callbacks can reach the activity's views and methods. It returns the
     * caught ActivationException, or null on success, so that onPostExecute can branch on the UI
     * thread.
     */
    class LoginTask extends AsyncTask<String, Void, ActivationException> {

        @Override
        protected ActivationException doInBackground(String... params) {
            // Only the first parameter is read.
            String username = params[0];

            try {
                String availabilityDate = ActivationNetwork
                        .activate(username, LoginActivity.this);
                // Reached only when activate returns without throwing; its return value is what
                // gets saved.
                AccountUtils.saveAccountName(availabilityDate, LoginActivity.this);
            } catch (ActivationException exception) {
                return exception;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Switches to the spinner page before the background work begins.
            showLoadingPage();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ActivationException exception) {
            // Restores the form page first, so an error dialog appears over the input form rather
            // than the spinner.
            showPreviousPage();
            if (exception == null) {
                addAccount2();
            } else {
                showErrorDialog(exception);
            }
            super.onPostExecute(exception);
        }

    }

    private void startLogin(String username, String password) {
        new LoginTask().execute(username, password);
    }

    /**
     * Checks only that the raw text is non-empty; it moves focus to the field and shows a hint
     * toast when it is empty.
     */
    private boolean validateInput() {
        if (usernameInput.getText().length() == 0) {
            usernameInput.requestFocus();
            Toast.makeText(this, getString(R.string.enter_activation_code),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void logIn(View view) {
        if (!validateInput()) {
            return;
        }
        String username = usernameInput.getText().toString();
        username = sanitizeUsername(username);
        // The second argument goes into the task's params array.
        startLogin(username, "PASSWORD_PLACEHOLDER");
    }

    /**
     * Acts only when the form page is showing, so repeated calls do not advance past the loading
     * page.
     */
    private void showLoadingPage() {
        if (loginFlipper.indexOfChild(loginFlipper.getCurrentView()) == 0) {
            loginFlipper.showNext();
            // showPreviousPage calls clearAnimation, which leaves getAnimation null, so the
            // spinner animation is reloaded here on later attempts.
            if (loadingSpinner.getAnimation() == null) {
                loadingSpinner.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.loading));
            }
            loadingSpinner.startAnimation(loadingSpinner.getAnimation());
        }
    }

    /**
     * Acts only when the loading page is showing, so calling it from the form page changes
     * nothing.
     */
    private void showPreviousPage() {
        if (loginFlipper.indexOfChild(loginFlipper.getCurrentView()) == 1) {
            loginFlipper.showPrevious();
            loadingSpinner.clearAnimation();
        }
    }

    /**
     * Opens this app's system details screen, where the user can grant permissions by hand.
     */
    private void openAppSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen outside this
        // app's task and out of the back stack and recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log(this, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new_ui);
        // The permission results arrive later in onRequestPermissionsResult.
        AppSetupHelper.requestMissingPermissions(this);

        usernameInput = findViewById(R.id.username);

        loginFlipper = findViewById(
                R.id.login_flipper);
        loginFlipper.setInAnimation(AnimationUtils.loadAnimation(
                this, R.anim.fade_in));
        loginFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                this, R.anim.fade_out));
        loadingSpinner = findViewById(
                R.id.loading_spinner);
        loadingSpinner.setAnimation(AnimationUtils.loadAnimation(
                this, R.anim.loading));

        ((ImageView) findViewById(R.id.help_image_view))
                .setOnClickListener(view -> {
                    final AlertDialogView dialogView = DialogFactory
                            .createCancelDialog(LoginActivity.this);
                    dialogView.setTitle(
                            getString(R.string.activation_code_help_title));
                    dialogView.setDescription(
                            getString(R.string.activation_code_help_description));
                    dialogView.show();
                });

        // The dialog is not cancelable, so only Accept closes it. Accept clears the expired flag,
        // so the notice does not show again on the next creation.
        if (AppPreferences.getInstance(this).isActivationCodeExpired()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(R.string.dialog_expired_title);
            builder.setMessage(R.string.dialog_expired_message);
            builder.setPositiveButton(R.string.accept,
                    (dialog, which) -> {
                        dialog.dismiss();
                        AppPreferences instance = AppPreferences
                                .getInstance(getApplicationContext());
                        instance.setActivationCodeExpired(false);
                    }
            );
            builder.setCancelable(false);
            builder.create().show();
        }
        // The detach flag is reset every time this screen is created.
        AppPreferences.getInstance(this).setDetachPerformed(false);

        applyTypefaces();
    }

    @Override
    protected void onDestroy() {
        // Marks the helper's dialog as shown before dismissing it, as the activity goes away.
        AlertDialogHelper.setShown(true);
        AlertDialogHelper.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the first denied permission because of the breaks, and granted permissions
        // are skipped. If a rationale should be shown, the user is reminded and the screen closes.
        // If a permission is denied with no rationale, app settings open instead.
        for (final String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, getString(R.string.permission_request_reminder), Toast.LENGTH_SHORT).show();
                finish();
                break;
            } else if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, getString(R.string.permission_request_enable_settings), Toast.LENGTH_SHORT).show();
                openAppSettings();
                finish();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Called before super.onResume so the helper can show its dialog on this activity each
        // time it returns to the foreground.
        AlertDialogHelper.show(this);
        super.onResume();
    }

    private void applyTypefaces() {
        final Typeface defaultFont1 = Typeface.createFromAsset(getAssets(),
                getString(R.string.EricssonHildaLight));
        ((TextView) findViewById(R.id.EricssonCopyrightLine01))
                .setTypeface(defaultFont1);
        ((TextView) findViewById(R.id.EricssonCopyrightLine01)).setText(
                getString(R.string.copyright_line_01)
                        + Calendar.getInstance().get(Calendar.YEAR));

        ((TextView) findViewById(R.id.EricssonCopyrightLine02))
                .setTypeface(defaultFont1);

        ((TextView) findViewById(R.id.EricssonCopyrightLine03))
                .setTypeface(defaultFont1);

        final Typeface defaultFont2 = Typeface.createFromAsset(getAssets(),
                getString(R.string.default_font));
        ((TextView) findViewById(R.id.AppNameLine01))
                .setTypeface(defaultFont2);

        ((TextView) findViewById(R.id.AppNameLine02))
                .setTypeface(defaultFont2);

        ((TextView) findViewById(R.id.AppNameLine03))
                .setTypeface(defaultFont2);

        ((EditText) findViewById(R.id.username))
                .setTypeface(defaultFont2);

        ((Button) findViewById(R.id.bt_login))
                .setTypeface(defaultFont2);
    }

}
