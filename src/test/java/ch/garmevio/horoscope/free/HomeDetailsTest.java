/*
 * Runs the free build end to end, from the launcher intent through HomeFree's grid to DetailsFree,
 * against a local HoroscopeServer reached through HTTP proxy properties. Loads run on real
 * background threads here, so page() polls the WebView for up to about ten seconds until the
 * waiting text is gone. Expected texts come from serverDay, which downloads and decodes the same
 * reply the app fetches, or from replies written into CacheDBMan beforehand. Every started
 * controller is kept in screens so that tearDown can pause and destroy it before the server stops.
 */
package ch.garmevio.horoscope.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.AppProcess;
import ch.garmevio.horoscope.core.Settings;
import ch.garmevio.horoscope.core.data_loaders.CacheDBMan;
import ch.garmevio.horoscope.core.data_structs.DayHoroscope;
import ch.garmevio.horoscope.core.tools.Dates;

import horoscopeserver.HoroscopeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The launcher, the grid of signs and a sign's day, with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailsTest {

	private Application app;
	private HoroscopeServer server;
	/**
	 * Controllers of every screen that start() opened, so tearDown can close each one.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HoroscopeServer.start(0);
		pointAt(server.getPort());
		AppProcess.freshInstall(app);
	}

	@After
	public void tearDown() {
		// Paused screens let the loader's retries wait an hour instead of 100 ms.
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		server.stop();
	}

	private static void pointAt(int port) {
		// With the proxy on loopback, any host name in an HTTP URL, including the one serverDay
		// uses, reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Each controller is recorded before idling, so tearDown closes it even if a later
		// assertion fails.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private HomeFree launch() {
		// The launcher intent comes from the manifest, so this assertion also checks which
		// activity the manifest declares for launching.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeFree.class.getName(), launcher.getComponent().getClassName());
		return start(HomeFree.class, launcher);
	}

	private DetailsFree openSign(int sign) {
		GridView grid = launch().findViewById(R.id.mGrid);
		grid.performItemClick(grid.getChildAt(sign), sign, sign);
		// The grid's context is the Home activity, whose shadow recorded the Details intent. start
		// then launches Details with that same intent.
		Intent intent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
		assertEquals(DetailsFree.class.getName(), intent.getComponent().getClassName());
		return start(DetailsFree.class, intent);
	}

	/** The details page once something other than "wait … updating" shows. */
	private String page(DetailsFree details) throws Exception {
		// The waiting page shows the "wait" and "updating" strings joined by a space. After 200
		// polls at 50 ms, about ten seconds, the last page is returned anyway, so assertions on it
		// fail with the HTML they got.
		String updating = app.getString(R.string.wait) + " " + app.getString(R.string.updating);
		String page = "";
		for (int i = 0; i < 200; i++) {
			page = shadowOf((WebView) details.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
			if (!page.contains(updating)) break;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return page;
	}

	private DayHoroscope serverDay(GregorianCalendar date) throws Exception {
		// The day, the one-based month and the year go into the query; the download goes through
		// the proxy to the local server.
		String reply = Tools.downloadFile("http://www.horoscope-server.example/getdailynew?lang=en&day=" + date.get(GregorianCalendar.DAY_OF_MONTH)
				+ "&month=" + (date.get(GregorianCalendar.MONTH) + 1) + "&year=" + date.get(GregorianCalendar.YEAR) + "&rd=NO&android=1&chk=NO");
		return DayHoroscope.decodeServerString(reply, date, "en");
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling after the up event runs the work that the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void launcherShowsTheTwelveSignsInThreeColumnsWhenTallerThanWide() {
		// A 360 × 800 dp screen is taller than wide, which gives three columns; the 640 × 360 dp
		// test below gets four.
		GridView grid = launch().findViewById(R.id.mGrid);
		assertTrue(grid.getHeight() > grid.getWidth());
		assertEquals(3, grid.getNumColumns());
		assertEquals(12, grid.getAdapter().getCount());
		// Grid position 0 is Aries and position 11 is Pisces.
		assertEquals("Aries", ((TextView) grid.getChildAt(0).findViewById(R.id.mGridText)).getText().toString());
		assertEquals("Pisces", ((TextView) grid.getChildAt(11).findViewById(R.id.mGridText)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void gridHasFourColumnsWhenWiderThanTall() {
		GridView grid = launch().findViewById(R.id.mGrid);
		assertTrue(grid.getWidth() > grid.getHeight());
		assertEquals(4, grid.getNumColumns());
	}

	@Test
	public void tapOnASignShowsItsThreeDecansOfTodayFromTheServer() throws Exception {
		DetailsFree details = openSign(3);
		String page = page(details);

		// The sign name is shown with a trailing space.
		assertEquals("Cancer ", ((TextView) details.findViewById(R.id.mDetailsSignName)).getText().toString());
		DayHoroscope today = serverDay(Dates.getToday());
		for (int decan = 0; decan < 3; decan++)
			assertTrue(page.contains(today.signData[3].decanData[decan].text));
		assertTrue(page.contains("Born June 22 - July 1"));
	}

	@Test
	public void calendarTileStepsTodayTomorrowYesterdayToday() throws Exception {
		DetailsFree details = openSign(0);
		View calendar = details.findViewById(R.id.mCalendarView);
		page(details);

		// Each tap on the tile moves to the next date in this order, and the page for each date
		// must hold the server's first decan text of sign 0 for that date.
		GregorianCalendar[] steps = { Dates.getTomorrow(), Dates.getYesterday(), Dates.getToday() };
		for (GregorianCalendar date : steps) {
			tap(calendar);
			assertTrue(page(details).contains(serverDay(date).signData[0].decanData[0].text));
		}
	}

	@Test
	public void secondRunOfTheDayShowsTheCacheWithTheServerGoneAndOldDaysAreCleared() throws Exception {
		// A day three days back is cached with a reply of just one sign; after the restart it must
		// be gone.
		GregorianCalendar longAgo = Dates.getToday();
		longAgo.add(GregorianCalendar.DAY_OF_MONTH, -3);
		CacheDBMan.INSTANCE.saveDay("en", longAgo.get(GregorianCalendar.DAY_OF_MONTH), longAgo.get(GregorianCalendar.MONTH) + 1,
				longAgo.get(GregorianCalendar.YEAR), "OK§old");
		String first = page(openSign(5));
		String expected = serverDay(Dates.getToday()).signData[5].decanData[0].text;
		// The server stops before the restart, so the second opening can only show what the first
		// run cached, and must give the same HTML.
		server.stop();
		AppProcess.restart();

		assertEquals(first, page(openSign(5)));
		assertTrue(first.contains(expected));
		assertNull(CacheDBMan.INSTANCE.getDay("en", longAgo.get(GregorianCalendar.DAY_OF_MONTH), longAgo.get(GregorianCalendar.MONTH) + 1,
				longAgo.get(GregorianCalendar.YEAR)));
	}

	@Test
	public void homeDeletesFilesOf2010To2014AndMovesTheOldLanguageIntoTheSettings() throws Exception {
		// The year in the file name decides which file is deleted and which is kept.
		File old = new File(app.getFilesDir(), "days_2012_en.txt");
		File kept = new File(app.getFilesDir(), "days_2015_en.txt");
		assertTrue(old.createNewFile() && kept.createNewFile());
		// A settings.json holding a language code, which Home moves into the Settings content
		// language when it starts.
		try (FileOutputStream out = app.openFileOutput("settings.json", 0)) {
			out.write("{\"Lang\":\"de\"}".getBytes());
		}

		launch();

		assertFalse(old.exists());
		assertTrue(kept.exists());
		assertEquals("de", Settings.getContentLanguage(app));
	}

	@Test
	public void withoutConnectionTheNetRequiredTextShows() throws Exception {
		server.stop();
		// With the server stopped, the page shows the net_required text.
		assertTrue(page(openSign(1)).contains(app.getString(R.string.net_required)));
	}

	@Test
	public void whenTheServerHasNoTextForTheLanguageDataNotReadyShows() throws Exception {
		// With the content language set to "ja", the page shows data_not_ready.
		Settings.setContentLanguage(app, "ja");
		assertTrue(page(openSign(1)).contains(app.getString(R.string.data_not_ready)));
	}

	@Test
	public void anUndecodableReplyShowsDataNotReady() throws Exception {
		GregorianCalendar today = Dates.getToday();
		CacheDBMan.INSTANCE.saveDay("en", today.get(GregorianCalendar.DAY_OF_MONTH), today.get(GregorianCalendar.MONTH) + 1,
				today.get(GregorianCalendar.YEAR), "OK§only one sign");
		assertTrue(page(openSign(1)).contains(app.getString(R.string.data_not_ready)));
	}

	@Test
	public void onlyDecansInARowWithTheSameTitleAndTextShowAsOne() throws Exception {
		GregorianCalendar today = Dates.getToday();
		// For sign 0, the 2nd and 3rd decans are equal and next to each other. They show once
		// under the label "2nd decan<br>& 3rd decan", with the ampersand escaped or plain, so
		// "Twice" occurs exactly once and indexOf equals lastIndexOf.
		StringBuilder reply = new StringBuilder("OK§First|One^Same|Twice^Same|Twice");
		for (int sign = 1; sign < 12; sign++) reply.append("§Same|Twice^Other|Once^Same|Twice");
		CacheDBMan.INSTANCE.saveDay("en", today.get(GregorianCalendar.DAY_OF_MONTH), today.get(GregorianCalendar.MONTH) + 1,
				today.get(GregorianCalendar.YEAR), reply.toString());

		String page = page(openSign(0));

		assertTrue(page.contains("2nd decan<br>&amp; 3rd decan") || page.contains("2nd decan<br>& 3rd decan"));
		assertEquals(page.indexOf("Twice"), page.lastIndexOf("Twice"));

		// The 1st and 3rd decans are the same, the 2nd between them is not: none merges.
		page = page(openSign(1));
		for (String once : new String[] { "1st decan", "2nd decan", "3rd decan", "Once" })
			assertEquals(once, 1, page.split(once, -1).length - 1);
		assertEquals(2, page.split("Twice", -1).length - 1);
	}
}
