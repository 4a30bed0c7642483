/*
 * Drives PlusOneActivity under Robolectric through the id request, the menu, the ad-free button,
 * the link grid and full syncs against PlusStubServer. Robolectric only records started services,
 * so launchAndSync builds the sync service itself and waits until the sync has ended.
 */
package com.quabevik.apps.plusone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.j256.ormlite.dao.Dao;
import com.quabevik.apps.plusone.domain.PlusOneLink;
import com.quabevik.apps.plusone.service.PlusOneSyncService;
import com.quabevik.apps.plusone.stub.PlusStubServer;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlusOneActivityTest {
	private PlusOneApplication app;
	private Dao<PlusOneLink, Integer> dao;
	private PlusStubServer server;

	@Before
	public void setUp() throws Exception {
		app = (PlusOneApplication) RuntimeEnvironment.getApplication();
		dao = app.getDatabaseHelper().getLinkDao();
	}

	@After
	public void tearDown() {
		// The stub server binds the fixed port named by plusone.feed.url, so it must be stopped
		// before the next test makes another.
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper until the condition holds, then once more, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass fails once past the deadline, then runs pending main-looper work and sleeps 20
		// ms, so at most about 500 passes fit in ten seconds.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra idle runs main-thread work posted while the condition became true, so callers
		// see its effects, such as a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PlusOneLink link(String url, String title, int position) {
		PlusOneLink link = new PlusOneLink();
		link.setUrl(url);
		link.setTitle(title);
		// Site and description derive from the title; for example "B" gives "site of B" and "about
		// B", which the grid checks read back.
		link.setSite("site of " + title);
		link.setDescription("about " + title);
		link.setPosition(position);
		return link;
	}

	private static void clickMenuItem(Activity activity, int title) {
		ArrayList<View> found = new ArrayList<View>();
		// Action-bar menu items are found by label or content description; get(0) throws when none
		// matches, and performClick must report a handled click.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title),
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue(found.get(0).performClick());
	}

	private static String cellText(GridView grid, int position, int id) {
		// Passing a null convertView makes the adapter inflate a fresh cell, so the check does not
		// depend on the grid having laid out its children.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchAsksForIdAndCancelWarns() {
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		// With no stored id, the launch asks for one through PlusOneIdSelectorActivity, and
		// cancelling that request must show the no-id toast.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlusOneIdSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(3, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.error_no_id_selected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeIdOpensSelectorWithStoredId() {
		app.setPlusOneId("111");
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		clickMenuItem(activity, R.string.menu_change_id);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlusOneActivity.GOOGLE_ID_REQUEST, request.requestCode);
		// Built from the recorded request intent, the selector must show the stored id "111"
		// already filled in.
		PlusOneIdSelectorActivity selector = Robolectric.buildActivity(PlusOneIdSelectorActivity.class, request.intent).setup().get();
		assertEquals("111", ((TextView) selector.findViewById(R.id.googlePlusIdEdit)).getText().toString());
	}

	@Test
	public void refreshWithoutIdWarns() {
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		clickMenuItem(activity, R.string.menu_refresh);
		assertEquals(app.getString(R.string.error_no_id_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void getAdFreeOpensMarketOrWarns() {
		app.setPlusOneId("111");
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		activity.findViewById(R.id.getAdFreeBtn).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(app.getString(R.string.market_link_full_version), market.getDataString());
		// From here on, Robolectric throws ActivityNotFoundException for intents that no installed
		// activity resolves, so the second click must take the market-not-found path.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.getAdFreeBtn).performClick();
		assertEquals(app.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridShowsStoredLinksInOrderAndTapOpensOne() throws Exception {
		// B is inserted first, with position 1, so finding A in cell 0 shows that the grid orders
		// by position, not by row id.
		dao.create(link("http://b.example", "B", 1));
		dao.create(link("http://a.example", "A", 0));
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivityForResult();
		GridView grid = (GridView) activity.findViewById(R.id.linksGrid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("A", cellText(grid, 0, R.id.linkTitle));
		assertEquals("site of A", cellText(grid, 0, R.id.linkSite));
		assertEquals("about A", cellText(grid, 0, R.id.linkDescription));
		assertEquals("B", cellText(grid, 1, R.id.linkTitle));
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://b.example", view.getDataString());
	}

	private PlusOneActivity launchAndSync() throws Exception {
		PlusOneActivity activity = Robolectric.buildActivity(PlusOneActivity.class).setup().get();
		// With an id stored, the launch starts the sync service, and Robolectric only records that
		// intent.
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(PlusOneSyncService.class.getName(), sync.getComponent().getClassName());
		// Clearing toasts and counting finished syncs first ties the caller's later checks to this
		// sync alone.
		ShadowToast.reset();
		long finished = finishedSyncs();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<PlusOneSyncService> service = Robolectric.buildService(PlusOneSyncService.class, sync).create().startCommand(0, 1);
		waitFor(() -> finishedSyncs() > finished);
		// Destroying the service ends its worker thread.
		service.destroy();
		// Executors name their default threads pool-N-thread-M, so this waits until every such
		// thread started during the sync has ended.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
		return activity;
	}

	private long finishedSyncs() {
		// getBroadcastIntents keeps every broadcast sent so far, so this count only grows.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> PlusOneSyncService.SYNC_FINISHED.equals(sent.getAction())).count();
	}

	@Test
	public void launchSyncsEveryPageIntoTheGrid() throws Exception {
		app.setPlusOneId("42");
		dao.create(link("http://c.example", "old C", 0));
		dao.create(link("http://gone.example", "gone", 1));
		server = new PlusStubServer();
		String[][] feed = new String[5][];
		for (int i = 0; i < feed.length; i++) {
			String name = String.valueOf((char) ('a' + i));
			feed[i] = new String[] {"http://" + name + ".example", name.toUpperCase(), name + ".example", "about " + name};
		}
		server.putLinks("42", feed);
		// With PAGE_SIZE 2, the five links come in three pages (a-b, c-d and e), so the sync must
		// follow the next-page ids to store all five.
		GridView grid = (GridView) launchAndSync().findViewById(R.id.linksGrid);
		assertEquals(PlusOneSyncService.SYNC_STARTED, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(5, dao.countOf());
		assertEquals(5, grid.getAdapter().getCount());
		for (int i = 0; i < feed.length; i++) {
			assertEquals(feed[i][1], cellText(grid, i, R.id.linkTitle));
		}
		// The stored c link must be updated to the feed's title rather than duplicated, and gone,
		// which the feed lacks, must be deleted.
		assertEquals(1, dao.queryForEq("url", "http://c.example").size());
		assertEquals("C", dao.queryForEq("url", "http://c.example").get(0).getTitle());
		assertTrue(dao.queryForEq("url", "http://gone.example").isEmpty());
	}

	@Test
	public void syncErrorsShowTheirToastAndKeepLinks() throws Exception {
		app.setPlusOneId("42");
		dao.create(link("http://kept.example", "kept", 0));
		// No server is listening yet, so this sync cannot connect and must report an I/O error.
		launchAndSync();
		assertEquals(app.getString(R.string.error_io), ShadowToast.getTextOfLatestToast());
		server = new PlusStubServer();
		server.failFeed(500, "Server error");
		launchAndSync();
		assertEquals(app.getString(R.string.error_io), ShadowToast.getTextOfLatestToast());
		// A 200 whose body is HTML gets past the HTTP layer but fails parsing, which gives the
		// parser toast instead.
		server.failFeed(200, "<html>Sign in</html>");
		launchAndSync();
		assertEquals(app.getString(R.string.error_parser), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dao.countOf());
		assertFalse(dao.queryForEq("url", "http://kept.example").isEmpty());
	}
}
