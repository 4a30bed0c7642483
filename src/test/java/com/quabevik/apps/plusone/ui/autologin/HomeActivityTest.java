/*
 * Launches HomeActivity with a token and checks that it lists, in order, the titles of the user's
 * public activities served by PlusStubServer.
 */
package com.quabevik.apps.plusone.ui.autologin;

import static com.quabevik.apps.plusone.PlusOneActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.quabevik.apps.plusone.PlusOneIdSelectorActivityTest;
import com.quabevik.apps.plusone.stub.PlusStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launchWithTokenListsPublicActivityTitles() throws Exception {
		PlusStubServer server = new PlusStubServer();
		try {
			server.putUser("token-1", "4242", "First post", "Second post");
			// The stub resolves token-1 to user 4242 with two activities, and the account holding
			// this token is put on the device as well.
			PlusOneIdSelectorActivityTest.signIn("token-1");
			Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("token", "token-1");
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
			ListView list = (ListView) home.findViewById(R.id.activityList);
			// The list gets its adapter only once the background fetch ends, so the looper is
			// idled until then.
			waitFor(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			// Each row is the single TextView of ActivityArrayAdapter, so the view itself holds
			// the title.
			assertEquals("First post", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
			assertEquals("Second post", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
