/*
 * Derives a hashed identifier for an account on the device and caches the plain account name in
 * the utilPreferences SharedPreferences. getAccountId prefers a Google account: a stored name is
 * reused, otherwise the first one from AccountManager is saved. Only when no Google account exists
 * does it look up, save and use an account of the second type. The result is the MD5 hex of the
 * stored name, or null when neither account exists.
 */
package net.lanberio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;

import app.activation.PortFormatter;

public class AccountIdentifier {
	private final static String prefsName = "utilPreferences";

	private final static String googleIdKey = "googleId";
	private final static String nptIdKey = "nptId";

	/**
	 * Returns true only if a Google account name is stored when it finishes; false tells
	 * getAccountId to check the second key, which this call may have just filled.
	 */
	private static boolean resolveStoredId(Context context) {

		if (getStoredGoogleId(context) == null) {

			String result = findGoogleAccount(context);
			if (result != null) {
				saveGoogleId(context, result);
				return true;
			}

		} else {
			return true;
		}

		if (getStoredNptId(context) == null) {

			String result = findNptAccount(context);
			if (result != null) {
				saveNptId(context, result);
			}
			return false;

		} else {
			return false;
		}
	}

	/**
	 * commit() writes before returning, so the saved name can be read at once by getAccountId in
	 * the same call.
	 */
	private static void saveNptId(Context context, String result) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(nptIdKey, result);
		ed.commit();

	}

	private static String findGoogleAccount(Context context) {

		String accountTypes[] = { "com.google", };

		Account[] accounts;

		accounts = AccountManager.get(context).getAccountsByType(
				accountTypes[0]);

		// When several accounts of the type exist, the first one AccountManager returns is used.
		if (accounts == null || accounts.length == 0)
			return null;
		return accounts[0].name;
	}

	private static String findNptAccount(Context context) {

		String accountTypes[] = { "com.ericsson.mbbmeasurement", };

		Account[] accounts;

		accounts = AccountManager.get(context).getAccountsByType(
				accountTypes[0]);

		if (accounts == null || accounts.length == 0)
			return null;

		return accounts[0].name;

	}

	/**
	 * Example: with no Google account but one of the second type, resolveStoredId returns false,
	 * the second name is saved, and its MD5 hex is returned; with neither account, the result is
	 * null.
	 */
	public static String getAccountId(Context context) {

		if (resolveStoredId(context)) {
			return md5(getStoredGoogleId(context));
		} else if ((getStoredNptId(context)) != null) {
			return md5(getStoredNptId(context));
		}
		return null;
	}

	private static String getStoredGoogleId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getString(googleIdKey, null);
	}

	private static String getStoredNptId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getString(nptIdKey, null);

	}

	@SuppressWarnings("unused")
	private ArrayList<String> readStoredList(Context context) {

		final String list = PortFormatter.loadPayload(context);
		final ArrayList<String> stringList = new ArrayList<String>();
		if (list != null) {
			try {
				final JSONArray array = new JSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					stringList.add(array.getString(i));
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return stringList;
	}

	private static void saveGoogleId(Context context, String result) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(googleIdKey, result);
		ed.commit();
	}

	/**
	 * Hex digits are appended per byte with no zero padding, so byte 0x0A adds a and 0xFF adds ff.
	 * A null input throws inside the try, and the method returns null.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());

			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (Exception e) {
			return null;
		}
	}

}
