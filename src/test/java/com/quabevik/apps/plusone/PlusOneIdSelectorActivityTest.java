/*
 * Covers PlusOneIdSelectorActivity: a typed numeric id goes back to PlusOneActivity, which stores
 * it and starts a sync; invalid ids keep the screen open with an error; and auto login gets the
 * signed-in account's id from PlusStubServer.
 */
package com.quabevik.apps.plusone;

import static com.quabevik.apps.plusone.PlusOneActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.service.PlusOneSyncService;
import com.quabevik.apps.plusone.stub.PlusStubServer;
import com.quabevik.apps.plusone.ui.autologin.HomeActivity;
import com.quabevik.apps.plusone.ui.autologin.auth.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlusOneIdSelectorActivityTest {
	private final PlusOneApplication app = (PlusOneApplication) RuntimeEnvironment.getApplication();

	/** Puts a signed-in Google account holding the token on the device, as Google sign-in would. */
	public static void signIn(String token) {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("user@example.com", AuthUtils.ACCOUNT_TYPE);
		shadowOf(accounts).addAccount(account);
		// Setting the token for SCOPE beforehand lets AccountManager hand it out without asking
		// the user, which HomeActivityTest relies on too.
		accounts.setAuthToken(account, AuthUtils.SCOPE, token);
	}

	@Test
	public void continueReturnsNumericIdWhichIsStoredAndSynced() {
		PlusOneActivity main = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		PlusOneIdSelectorActivity selector = Robolectric.buildActivity(PlusOneIdSelectorActivity.class, request.intent).setup().get();
		((EditText) selector.findViewById(R.id.googlePlusIdEdit)).setText("12345");
		selector.findViewById(R.id.continueBtn).performClick();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// Robolectric does not deliver results by itself, so the selector's result intent is
		// passed to the main activity by hand.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals("12345", app.getPlusOneId());
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(PlusOneSyncService.class.getName(), sync.getComponent().getClassName());
	}

	@Test
	public void emptyOrNonNumericIdIsRefused() {
		PlusOneIdSelectorActivity selector = Robolectric.buildActivity(PlusOneIdSelectorActivity.class).setup().get();
		EditText edit = (EditText) selector.findViewById(R.id.googlePlusIdEdit);
		// An empty id, one with a leading space and one with a trailing letter are each refused,
		// so neither trimming nor letters get through.
		for (String id : new String[] {"", " 123", "12a"}) {
			edit.setText(id);
			// Clearing the error first proves that each click sets it anew, rather than leaving it
			// over from the previous pass.
			edit.setError(null);
			selector.findViewById(R.id.continueBtn).performClick();
			assertEquals(selector.getString(R.string.error_invalid_id), String.valueOf(edit.getError()));
			assertFalse(selector.isFinishing());
		}
	}

	@Test
	public void autoLoginReturnsTheAccountsId() throws Exception {
		PlusStubServer server = new PlusStubServer();
		try {
			// The stub maps token-1 to user 4242, so a request for "me" with that bearer token is
			// answered as user 4242.
			server.putUser("token-1", "4242");
			signIn("token-1");
			PlusOneIdSelectorActivity selector = Robolectric.buildActivity(PlusOneIdSelectorActivity.class).setup().get();
			selector.findViewById(R.id.autoLoginBtn).performClick();
			// Auto login finishes asynchronously, so the looper is idled until the selector is
			// finishing.
			waitFor(selector::isFinishing);
			assertEquals("4242", shadowOf(selector).getResultIntent().getStringExtra("com.quabevik.apps.plusone.id"));
			Intent home = shadowOf(selector).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			// Besides returning the id, auto login opens HomeActivity with the same token.
			assertEquals("token-1", home.getStringExtra("token"));
		} finally {
			// Stopping in finally frees the fixed port even when an assertion fails.
			server.stop();
		}
	}
}
