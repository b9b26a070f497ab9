/*
 * Finds the device account whose type comes from the account_type string resource, and reports its
 * name or whether it exists, or removes it. Every lookup goes through findAccount, which takes the
 * first match, so when several accounts share the type only the first one counts. saveAccountName
 * writes to the AppPreferences license flags. clearAccount sets those flags to an empty string
 * when it removes the account.
 */
package com.ericsson.mbbmeasurement.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;

import java.util.Objects;

public class AccountUtils {

    static final String STORAGE_KEY = "STORAGE_KEY_PLACEHOLDER";
    static final String PREFIX = "si";

    public static void saveAccountName(String accountName, Context context) {
        AppPreferences.getInstance(context).setLicenseFlags(accountName);
    }

    /**
     * Returns null when no account of the type exists. requireNonNull throws NullPointerException
     * if the account service is not available.
     */
    private static Account findAccount(Context context) {
        String type = context.getString(R.string.account_type);
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] currentAccounts = Objects.requireNonNull(am).getAccountsByType(type);
        if (currentAccounts.length > 0) {
            return currentAccounts[0];
        }
        return null;
    }

    public static String getAccountName(Context context) {
        Account acc = findAccount(context);
        if (acc != null) {
            return acc.name;
        }
        return null;
    }

    /**
     * Nothing changes, not even the preference, when no account is found. removeAccount gets no
     * callback or handler, and the future it returns is ignored.
     */
    public static void clearAccount(Context context) {
        Account acc = findAccount(context);
        if (acc != null) {
            AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Objects.requireNonNull(am).removeAccount(acc, null, null);
            AppPreferences.getInstance(context).setLicenseFlags("");
        }
    }

    public static boolean hasAccount(Context context) {
        return findAccount(context) != null;
    }
}
