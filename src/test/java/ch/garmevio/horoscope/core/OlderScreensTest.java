/*
 * Drives the Home and Details activities directly under Robolectric against a local
 * HoroscopeServer, which the app reaches through the http.proxyHost and http.proxyPort system
 * properties. The app's AsyncTasks are moved onto a single-thread executor, so settle() can wait
 * for every load queued so far and then drain the main looper. Each test settles after an action
 * before reading the HTML the WebView last loaded. Expected texts are rebuilt from the reply the
 * app stored in CacheDBMan, decoded through DayHoroscope, so the assertions follow whatever the
 * server returned. setUp starts the server per test, and tearDown settles before shutting the
 * executor and stopping the server.
 */
package ch.garmevio.horoscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import ch.garmevio.horoscope.AppProcess;
import ch.garmevio.horoscope.core.adapters.HoroscopeSignsAdapter;
import ch.garmevio.horoscope.core.cache.CacheDBMan;
import ch.garmevio.horoscope.core.data.DayHoroscope;
import ch.garmevio.horoscope.core.data.Language;
import ch.garmevio.horoscope.core.tools.Dates;
import ch.garmevio.horoscope.free.HomeFree;
import ch.garmevio.horoscope.free.R;

import horoscopeserver.HoroscopeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The older Home and Details screens started directly, with the horoscope server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started again in each setUp on a port the system picks.
	 */
	private HoroscopeServer server;
	/** Runs HoroscopeManager's loads on a background thread that the test can wait for. */
	private final ExecutorService loads = Executors.newSingleThreadExecutor();

	@Before
	public void setUp() throws Exception {
		// Port 0 asks the system for a free port, and getPort returns the one chosen so the proxy
		// property can point at it.
		server = HoroscopeServer.start(0);
		// Plain HTTP goes through the proxy at this server, so the app's requests reach it
		// whatever host name their URLs carry.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// AsyncTasks that the app executes now run on loads instead of Robolectric's paused
		// executor, which is what lets settle wait for them.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		AppProcess.freshInstall(app);
	}

	@After
	public void tearDown() throws Exception {
		// Settling first lets loads started by the test's last steps finish and post their results
		// before the executor stops taking work and the server goes away.
		settle();
		loads.shutdown();
		server.stop();
	}

	@Test
	public void homeShowsTheTwelveSignsAndOpensDetailsOnATap() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		settle();

		GridView grid = home.findViewById(R.id.mGrid);
		assertTrue(grid.getAdapter() instanceof HoroscopeSignsAdapter);
		assertEquals(12, grid.getAdapter().getCount());
		// Starting Home writes exactly one log entry under the first tag, and the first entry
		// under the second tag opens a session.
		assertEquals(1, ShadowLog.getLogsForTag("HockeyApp").size());
		assertTrue(ShadowLog.getLogsForTag("Flurry").get(0).msg.startsWith("start session"));

		// Position 4 and id 4 go through the grid's click listener; the Details intent is recorded
		// by the shadow rather than launched, and carries that position as SignIndex.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(Details.class.getName(), details.getComponent().getClassName());
		assertEquals(4, details.getIntExtra("SignIndex", -1));
	}

	@Test
	public void detailsShowsTheDayCyclesTheDateSharesAndGoesHome() throws Exception {
		ActivityController<Details> controller = Robolectric.buildActivity(Details.class,
				new Intent(app, Details.class).putExtra("SignIndex", 4)).setup();
		Details details = controller.get();
		settle();
		WebView web = details.findViewById(R.id.mWebView);
		// The page is passed as the failure message, so a failing run prints the HTML it got.
		assertTrue(page(web), page(web).contains(shown(Dates.getToday())));

		// One tap on the calendar tile moves to tomorrow and starts a new load, which settle waits
		// for.
		tap(details.findViewById(R.id.mCalendarView));
		settle();
		assertTrue(page(web), page(web).contains(shown(Dates.getTomorrow())));

		// In this environment the first share button only shows its error toast. The generic
		// button starts a chooser, and the share intent wrapped in its EXTRA_INTENT carries the
		// decan title, a newline and the text of tomorrow, the day still on screen.
		tap(details.findViewById(R.id.mShareFacebook));
		assertEquals(app.getString(R.string.facebook_share_error), ShadowToast.getTextOfLatestToast());
		tap(details.findViewById(R.id.mShareGeneric));
		Intent chooser = shadowOf(details).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		DayHoroscope.DecanData decan = decan(Dates.getTomorrow());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(decan.title + "\n" + decan.text));

		// The home button shows when the widget opens the screen.
		controller.newIntent(new Intent(app, Details.class).putExtra("SignIndex", 4).putExtra("FromWidget", true));
		// newIntent hands the widget intent to the existing activity, so details still refers to
		// the screen that is shown and its home button is now in place.
		settle();
		tap(details.findViewById(R.id.mShowHome));
		assertEquals(HomeFree.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(details.isFinishing());
		// The screen is taken down through its lifecycle before tearDown settles.
		controller.pause().stop().destroy();
	}

	@Test
	public void detailsMergesOnlyDecansInARow() throws Exception {
		GregorianCalendar today = Dates.getToday();
		// The reply is the status, then per sign "§" followed by decans "title|text" joined by
		// "^". Each sign's 1st and 3rd decans are equal and the 2nd differs, so no equal decans
		// stand next to each other.
		StringBuilder reply = new StringBuilder("OK");
		for (int sign = 0; sign < 12; sign++) reply.append("§Same|Twice^Other|Once^Same|Twice");
		// Saved under today and the content language with a one-based month, so Details shows
		// these texts instead of the server's.
		CacheDBMan.INSTANCE.saveDay(Language.validateCode(app, Settings.getContentLanguage(app)), today.get(GregorianCalendar.DAY_OF_MONTH),
				today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.YEAR), reply.toString());
		Details details = Robolectric.buildActivity(Details.class, new Intent(app, Details.class).putExtra("SignIndex", 4)).setup().get();
		settle();

		String page = page(details.findViewById(R.id.mWebView));
		// A split with limit -1 keeps trailing empty parts, so parts minus one counts the
		// occurrences. For example, "aXbX" split on "X" gives "a", "b" and "" and so a count of 2.
		// Each label and "Once" appear once and "Twice" appears twice, which shows that nothing
		// merged.
		for (String once : new String[] { "1st decan", "2nd decan", "3rd decan", "Once" })
			assertEquals(once, 1, page.split(once, -1).length - 1);
		assertEquals(2, page.split("Twice", -1).length - 1);
	}

	@Test
	public void detailsWithoutServerSaysNoConnectionAndRetriesEveryFiveSeconds() throws Exception {
		// The socket binds a loopback port and is closed when the try ends, so the proxy then
		// points at a port that refuses connections.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		ActivityController<Details> controller = Robolectric.buildActivity(Details.class,
				new Intent(app, Details.class).putExtra("SignIndex", 4)).setup();
		// The retry runs only while the screen has the focus.
		controller.windowFocusChanged(true);
		Details details = controller.get();
		settle();
		WebView web = details.findViewById(R.id.mWebView);
		// The failed load shows the no-connection toast and leaves the updating text on the page.
		assertEquals(app.getString(R.string.no_conn_tt), ShadowToast.getTextOfLatestToast());
		assertTrue(page(web), page(web).contains(app.getString(R.string.updating)));

		// The proxy points back at the server before five seconds of looper time pass, so the
		// retry posted with that delay runs and this time succeeds.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertTrue(page(web), page(web).contains(shown(Dates.getToday())));
	}

	/** Waits for the loads started so far, then runs what they posted to the main thread. */
	private void settle() throws Exception {
		// A single-thread executor runs tasks in order, so once this empty task has run, every
		// load queued before it has finished. Idling then runs what those loads posted; a load
		// queued during that idle is not waited for.
		loads.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String page(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** How the page shows the first decan of sign 4 on that day. */
	private String shown(GregorianCalendar day) throws Exception {
		DayHoroscope.DecanData decan = decan(day);
		// The markup the page puts between title and text, so a match needs both, in that order
		// and joined.
		return decan.title + "</span><br/>" + decan.text;
	}

	/** The first decan of sign 4 on that day, as the server's reply kept in the cache has it. */
	private DayHoroscope.DecanData decan(GregorianCalendar day) throws Exception {
		String lang = Language.validateCode(app, Settings.getContentLanguage(app));
		// Reads the reply the app saved when it loaded that day, so the day must have been loaded
		// first.
		String reply = CacheDBMan.INSTANCE.getDay(lang, day.get(GregorianCalendar.DAY_OF_MONTH),
				day.get(GregorianCalendar.MONTH) + 1, day.get(GregorianCalendar.YEAR));
		// Sign 4 matches the SignIndex that the tests open.
		return DayHoroscope.decodeServerString(reply, day, lang).signData[4].decanData[0];
	}

	/** The screen's buttons act on a finger lifted inside them. */
	private static void tap(View view) {
		// A down event and an up event at the same instant, at (1, 1) inside the view with no meta
		// state; the button acts on the up event.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
