/*
 * Fetches an auth token for the first Google account and builds a Google+ client that sends it as
 * a bearer credential over the JDK HTTP transport.
 */
package com.quabevik.apps.plusone.ui.autologin;

import android.accounts.AccountManager;
import android.content.Context;

import com.quabevik.apps.plusone.ui.autologin.auth.AuthUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.plus.Plus;

import java.io.IOException;

/**
 * Builds the Google+ client authorised with the Google account's token. It waits for
 * AccountManager, so it is called on background threads only.
 */
public class PlusWrap {
	private final Context context;

	public PlusWrap(Context context) {
		this.context = context;
	}

	public Plus get() throws IOException {
		String token;
		try {
			// With notifyAuthFailure true, Android posts a notification and returns null instead
			// of waiting when the user has not yet given consent.
			token = AccountManager.get(context).blockingGetAuthToken(AuthUtils.getAccount(context), AuthUtils.SCOPE, true);
		} catch (Exception e) {
			throw new IOException("No auth token", e);
		}
		GoogleCredential credential = new GoogleCredential().setAccessToken(token);
		return new Plus.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential)
				.setRootUrl(System.getProperty("plus.root.url", Plus.DEFAULT_ROOT_URL))
				.setApplicationName(context.getPackageName())
				.build();
	}
}
