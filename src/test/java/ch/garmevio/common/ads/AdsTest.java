/*
 * Robolectric tests of the free build's ads on HomeFree and DetailsFree. Before each test the
 * process singletons and caches are reset and a local HoroscopeServer becomes the JVM's HTTP
 * proxy; after it, every screen opened through open() is paused, stopped and destroyed, then the
 * proxy settings are cleared and the server stopped. The tests cover the banner slot and ad box,
 * the tablet close button, when an interstitial load is asked for, the update receiver's session
 * flag, the listener calls of the buy-pro custom event, the TV case and the quote the buy-pro view
 * shows.
 */
package ch.garmevio.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.tools._AppStore;
import ch.garmevio.horoscope.core.app.BaseHoroscopeApp;
import ch.garmevio.horoscope.core.app.HoroscopeFreeApp;
import ch.garmevio.horoscope.AppProcess;
import ch.garmevio.horoscope.free.DetailsFree;
import ch.garmevio.horoscope.free.HomeFree;
import ch.garmevio.horoscope.free.R;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdView;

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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The free build's ads on HomeFree and DetailsFree: the ad SDK stand-ins never load an ad, so the
 * buy-pro view fills the banner slot and the ad box.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller open() builds, kept so that stopServer can tear the screens down before the
	 * server goes away.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	private HoroscopeServer server;

	@Before
	public void startServer() throws Exception {
		// Resets the singletons and reopens both caches, so no state from an earlier test leaks
		// in.
		AppProcess.freshInstall(app);
		server = HoroscopeServer.start(0);
		// These standard JVM properties send java.net HTTP requests for http URLs through the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// Pausing, stopping and destroying each screen lets its receivers and pending work end
		// while the server still answers.
		for (ActivityController<? extends Activity> screen : opened)
			screen.pause().stop().destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void screensShowTheBuyProViewWhenNoAdLoads() {
		for (Class<? extends Activity> type : screens()) {
			Activity screen = open(type);
			// The mediation slot holds both the ad view and the buy-pro view, and with no ad
			// loaded all three are visible.
			ViewGroup slot = screen.findViewById(R.id.mForAdMediation);
			assertEquals(View.VISIBLE, slot.getVisibility());
			assertEquals(View.VISIBLE, child(slot, AdView.class).getVisibility());
			assertEquals(View.VISIBLE, child(slot, CustomBuyProView.class).getVisibility());

			assertEquals(View.VISIBLE, screen.findViewById(R.id.mAdBoxLayoutRootView).getVisibility());
			View boxBuyPro = screen.findViewById(R.id.mAdBox).findViewById(R.id.custom_buy_pro_view);
			// The ad box's buy-pro view starts hidden; it only shows after main-looper time moves
			// on.
			assertEquals(View.GONE, boxBuyPro.getVisibility());
			// Runs the delayed tasks due within the next two seconds of looper time, which
			// includes the one that shows the box's buy-pro view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(View.VISIBLE, boxBuyPro.getVisibility());
			// Phones get no close button.
			assertEquals(View.GONE, screen.findViewById(R.id.closeButton).getVisibility());

			// The click goes to the button container inside the buy-pro view, which starts a VIEW
			// intent for the pro app's store page.
			boxBuyPro.findViewById(R.id.button_container).performClick();
			Intent link = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=ch.garmevio.horoscope.pro", link.getDataString());
		}
	}

	@Test
	@Config(qualifiers = "w900dp-h1200dp")
	public void onTabletsTheCloseButtonClosesTheAdBox() {
		Activity home = open(HomeFree.class);
		View close = home.findViewById(R.id.closeButton);
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		assertEquals(View.GONE, home.findViewById(R.id.mAdBoxLayoutRootView).getVisibility());
	}

	@Test
	public void detailsAsksForAnInterstitialAfterTheFirstDay() {
		// A first run two days back puts the app past its first day, where DetailsFree may ask for
		// an interstitial.
		setFirstRunDaysAgo(2);
		open(DetailsFree.class);
		assertTrue(interstitialAsked());
	}

	@Test
	public void noInterstitialOnTheFirstDay() {
		// Without a back-dated first run, the fresh install counts as its first day.
		open(DetailsFree.class);
		assertFalse(interstitialAsked());
	}

	@Test
	public void noSecondInterstitialInASession() {
		setFirstRunDaysAgo(2);
		// The flag says an interstitial was already shown this session, so a second one is held
		// back.
		prefs().edit().putBoolean(HoroscopeFreeApp.PREF_AD_SHOWN_IN_NEW_SESSION, true).commit();
		open(DetailsFree.class);
		assertFalse(interstitialAsked());
	}

	@Test
	public void homeNeverAsksForAnInterstitial() {
		setFirstRunDaysAgo(2);
		open(HomeFree.class);
		assertFalse(interstitialAsked());
	}

	@Test
	public void updateReceiverClearsTheSessionFlag() {
		prefs().edit().putBoolean(HoroscopeFreeApp.PREF_AD_SHOWN_IN_NEW_SESSION, true).commit();
		// The package-replaced broadcast is limited to the app's own package; idling the looper
		// lets its receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The default passed is true, so the test passes only if the receiver writes false, not if
		// it removes the key.
		assertFalse(prefs().getBoolean(HoroscopeFreeApp.PREF_AD_SHOWN_IN_NEW_SESSION, true));
	}

	@Test
	public void customEventHandsTheBuyProViewAsTheAd() {
		Activity home = open(HomeFree.class);
		// The custom event is asked for a banner directly, outside any mediation.
		Listener listener = request(home);
		assertTrue(listener.mAd instanceof CustomBuyProView);

		listener.mAd.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// One click reports click, present screen and leave application, in that order.
		assertEquals("[click, present, leave]", listener.mEvents.toString());
	}

	@Test
	@Config(application = HiddenBuyProApp.class)
	public void customEventHasNoFillWhereTheStoreHidesBuyPro() {
		Listener listener = request(open(HomeFree.class));
		assertEquals("[no fill]", listener.mEvents.toString());
	}

	@Test
	public void androidTvRunsNoAds() {
		// Switching the UI mode to television is all it takes to make the app treat the device as
		// a TV.
		UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		// Back-dated so that DetailsFree would ask for an interstitial anywhere but on a TV.
		setFirstRunDaysAgo(2);
		for (Class<? extends Activity> type : screens()) {
			Activity screen = open(type);
			assertEquals(0, ((ViewGroup) screen.findViewById(R.id.mForAdMediation)).getChildCount());
			assertEquals(View.GONE, screen.findViewById(R.id.mAdBoxLayoutRootView).getVisibility());
			// The log scan covers the whole test, so this also checks that no earlier screen in
			// the loop asked.
			assertFalse(interstitialAsked());
		}
	}

	@Test
	@Config(application = FewQuotesApp.class)
	public void buyProViewShowsASingleQuoteOrNone() throws Exception {
		// Two cases: a list with one quote and an empty list.
		for (List<String> quotes : Arrays.asList(Arrays.asList("The only quote"), new ArrayList<String>())) {
			FewQuotesApp.sQuotes = quotes;
			// Built on a thread of its own, so that a view that never gets done fails the test.
			FutureTask<String> shown = new FutureTask<>(() ->
					((TextView) new CustomBuyProView(app).findViewById(R.id.quote_view)).getText().toString());
			Thread builder = new Thread(shown);
			// A daemon thread cannot keep the JVM alive if the view never finishes building.
			builder.setDaemon(true);
			builder.start();
			// get throws TimeoutException after 30 seconds, which fails the test; the expected
			// text is the only quote, or empty for no quotes.
			assertEquals(quotes.isEmpty() ? "" : quotes.get(0), shown.get(30, TimeUnit.SECONDS));
		}
	}

	/** An app with the quotes that the test sets. */
	public static class FewQuotesApp extends HoroscopeFreeApp {
		/**
		 * Static, because Robolectric creates the app instance itself; the test sets the list
		 * before any view reads it.
		 */
		static List<String> sQuotes;

		@Override
		public List<String> getQuotes() { return sQuotes; }
	}

	/** A store whose switches hide buy-pro. */
	public static class HiddenBuyProApp extends HoroscopeFreeApp {
		@Override
		public _AppStore createFeatureConfig() {
			return new _AppStore() {
				@Override
				public boolean hideBuyPro() { return true; }
			};
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity>[] screens() {
		// A generic array cannot be created directly, hence the raw array and the unchecked cast.
		return new Class[] { HomeFree.class, DetailsFree.class };
	}

	private Activity open(Class<? extends Activity> screen) {
		// Every screen opens for sign index 3 and goes through create, start and resume; the
		// controller is kept for teardown.
		opened.add(Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("SignIndex", 3)).setup());
		return opened.get(opened.size() - 1).get();
	}

	/**
	 * Returns the first child of the given type and fails the test when the group has none.
	 */
	private static <T extends View> T child(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++)
			if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
		throw new AssertionError("no " + type.getSimpleName() + " in the slot");
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private void setFirstRunDaysAgo(int days) {
		// DAY_IN_MILLIS is a long, so the product does not overflow: two days gives 172,800,000
		// ms.
		prefs().edit().putLong("FirstRunTime", System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS).commit();
	}

	/**
	 * Announces new content as DataManager does; the interstitial stand-in logs each load it is
	 * asked for.
	 */
	private boolean interstitialAsked() {
		// Sends the content-updated broadcast that makes a screen decide about an interstitial,
		// then idles so receivers run before the logs are read.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BaseHoroscopeApp.ACTION_HOROSCOPE_CONTENT_UPDATED));
		shadowOf(Looper.getMainLooper()).idle();
		// Any line in the interstitial's log tag that starts with InterstitialAd counts as a load
		// being asked for.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsStandIn"))
			if (item.msg.startsWith("InterstitialAd")) return true;
		return false;
	}

	private static Listener request(Activity activity) {
		Listener listener = new Listener();
		// Every argument after the activity is passed as null; the listener records what the
		// custom event reports.
		new SmtCustomBuyPro().requestBannerAd(listener, activity, null, null, null, null, null);
		return listener;
	}

	/** Keeps what the custom event reported. */
	private static class Listener implements CustomEventBannerListener {
		/**
		 * The view handed over by onReceivedAd; it stays null when there is no fill.
		 */
		View mAd;
		final List<String> mEvents = new ArrayList<>();

		@Override public void onReceivedAd(View view) { mAd = view; }
		@Override public void onFailedToReceiveAd() { mEvents.add("no fill"); }
		@Override public void onClick() { mEvents.add("click"); }
		@Override public void onPresentScreen() { mEvents.add("present"); }
		@Override public void onLeaveApplication() { mEvents.add("leave"); }
	}
}
