package com.ericsson.mbbmeasurement.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;

/**
 * The launcher. After a deactivation it clears the account and the preferences; then it opens the
 * terms of use while they are not accepted, the add-account flow (activation) while there is no
 * account, else the main screen.
 */
public class SplashActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = AppPreferences.getInstance(this);
        // Clearing comes first so the checks below see the state after the deactivation rather
        // than the old account and preferences.
        if (preferences.isDetachPerformed()) {
            AccountUtils.clearAccount(this);
            preferences.clearAll();
        }
        if (!AppSetupHelper.isTermsAccepted(this)) {
            startActivity(new Intent(this, Main2Activity.class).putExtra("TOU_SCREEN", true));
        } else if (!hasAccount()) {
            // With an activity given and no callback, the account manager opens the add-account
            // screen itself, and its result is not read here.
            accountManager.addAccount(getString(R.string.account_type), getString(R.string.account_type), null, null, this, null, null);
        } else {
            startActivity(new Intent(this, MainPagerActivity.class));
        }
        // The splash finishes on every path, so going back from the next screen does not land here
        // again.
        finish();
    }
}
