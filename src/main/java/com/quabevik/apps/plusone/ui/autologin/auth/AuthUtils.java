/*
 * Finds the device's first Google account and gets its token for the Google+ scope in one of two
 * ways: blocking, through PlusWrap, which uses getAccount, or asynchronously here, where success
 * opens HomeActivity with the token.
 */
package com.quabevik.apps.plusone.ui.autologin.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quabevik.apps.plusone.ui.autologin.HomeActivity;

/**
 * Gets the OAuth token of the device's first Google account for the Google+ scope.
 */
public class AuthUtils {
	public static final String TAG = AuthUtils.class.getName();

	public static final String ACCOUNT_TYPE = "com.google";
	public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me";

	/**
	 * Null when the device holds no Google account.
	 */
	public static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		// With several Google accounts, the first one AccountManager lists is used, and the user
		// is never asked to choose.
		return accounts.length == 0 ? null : accounts[0];
	}

	/**
	 * Asks for the token, letting Android ask the user's consent through the activity, and starts
	 * HomeActivity with the token extra once it is there.
	 */
	public static void refreshAuthToken(final Activity activity) {
		Account account = getAccount(activity);
		if (account == null) {
			Log.w(TAG, "No Google account on this device");
			return;
		}
		// Passing the activity lets AccountManager start the consent screen itself, and the null
		// handler makes the callback run on the main thread.
		AccountManager.get(activity).getAuthToken(account, SCOPE, null, activity,
				new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							// getResult throws if the user declines or authentication fails; the
							// catch only logs, so HomeActivity is not started.
							String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
							Intent home = new Intent(activity, HomeActivity.class);
							home.putExtra("token", token);
							activity.startActivity(home);
						} catch (Exception e) {
							Log.e(TAG, "No auth token", e);
						}
					}
				}, null);
	}
}
