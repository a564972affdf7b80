/*
 * Robolectric tests of the details screen's email, general and app shares, print, language button,
 * menu and widget home button, all on DetailsFree for sign index 3. Each test goes through open(),
 * which resets the process state, saves eight days of a made-up server reply into the cache,
 * builds the screen and polls until the web view shows the sign's first decan text. Shares are
 * read from the intent inside the chooser each button starts, and the buttons are pressed with a
 * touch down and up. The print test swaps in a WebView shadow that keeps the last page loaded.
 */
package ch.garmevio.horoscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.horoscope.AppProcess;
import ch.garmevio.horoscope.core.data_loaders.CacheDBMan;
import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.core.tools.Dates;
import ch.garmevio.horoscope.free.DetailsFree;
import ch.garmevio.horoscope.free.HomeFree;
import ch.garmevio.horoscope.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.GregorianCalendar;

/**
 * The details screen's shares, print, language button and menu, on DetailsFree opened for Cancer
 * (sign 3) with the eight days it keeps seeded in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsShareTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void emailAndGeneralShareTheLongText() throws Exception {
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		// No Google+ app is installed here.
		assertEquals(View.GONE, details.findViewById(R.id.mShareGooglePlus).getVisibility());

		// Email uses ACTION_SENDTO with a mailto URI, while the general share uses ACTION_SEND.
		Intent mail = sharedBy(details, R.id.mShareEmail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		Intent general = sharedBy(details, R.id.mShareGeneric);
		assertEquals(Intent.ACTION_SEND, general.getAction());
		for (Intent share : new Intent[] { mail, general }) {
			assertEquals("Horoscope (Android)", share.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = share.getStringExtra(Intent.EXTRA_TEXT);
			// The long text opens with the sign name and today's date as Dates formats it, each
			// followed by a blank line.
			assertTrue(text, text.startsWith("Cancer\n\n" + Dates.formatMonthDay(Dates.getToday(), app) + "\n\n"));
			// The first decan's heading and dates, then T3a and X3a, the title and text that
			// reply() gives sign 3.
			assertTrue(text, text.contains("1st decan\n\nBorn June 22 - July 1\n\n\nT3a\nX3a"));
			assertTrue(text, text.contains("details?id=ch.garmevio.horoscope.free"));
			// The text ends with the share URL and a trailing space.
			assertTrue(text, text.endsWith(shareUrl("www.zodiac-portal.example") + " "));
		}
	}

	@Test
	public void twitterAndGooglePlusShareTheShortTextToTheirApps() throws Exception {
		// install() makes each package resolve plain-text sends, which is what makes these buttons
		// visible and targets them.
		install("com.twitter.android");
		install("com.google.android.apps.plus");
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		assertEquals(View.VISIBLE, details.findViewById(R.id.mShareGooglePlus).getVisibility());

		// The short text is the sign name and the same share URL, with no decan text.
		String shortText = "Horoscope, Cancer:\n" + shareUrl("www.zodiac-portal.example") + " ";
		Intent twitter = sharedBy(details, R.id.mShareTwitter);
		// These shares name the installed app's package instead of leaving the choice to the
		// system.
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(shortText, twitter.getStringExtra(Intent.EXTRA_TEXT));
		Intent googlePlus = sharedBy(details, R.id.mShareGooglePlus);
		assertEquals("com.google.android.apps.plus", googlePlus.getPackage());
		assertEquals(shortText, googlePlus.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookShareAnswersThroughTheCallback() throws Exception {
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		// The Facebook share fails here, and the screen shows the facebook_share_error string as a
		// toast.
		tap(details.findViewById(R.id.mShareFacebook));

		assertEquals(app.getString(R.string.facebook_share_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = PrintedWebView.class)
	public void printFillsTheTemplate() throws Exception {
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		tap(details.findViewById(R.id.mPrint));

		String page = PrintedWebView.sLastPage;
		assertTrue(page, page.contains("<title>Cancer</title>"));
		assertTrue(page, page.contains("class=\"sign3\""));
		GregorianCalendar today = Dates.getToday();
		// The day of the month appears right after a '>' and before a space.
		assertTrue(page, page.contains(">" + today.get(GregorianCalendar.DAY_OF_MONTH) + " "));
		assertTrue(page, page.contains("<span class='subtitle'>T3a</span><br/>X3a"));
	}

	@Test
	public void selectLanguageOpensSelectLanguage() throws Exception {
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		// This button reacts to a plain click, unlike the share buttons.
		details.findViewById(R.id.mSelectLanguage).performClick();

		assertEquals(SelectLanguage.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensAboutBoxTabsAndSettings() throws Exception {
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		// The array order is the tab index each item asks for: feedback 0, more apps 1, about 2.
		int[] items = { R.id.menu_home_feedback, R.id.menu_home_more_apps, R.id.menu_home_about };
		for (int tab = 0; tab < items.length; tab++) {
			shadowOf(details).clickMenuItem(items[tab]);
			Intent started = shadowOf(details).getNextStartedActivity();
			assertEquals(AboutBox.class.getName(), started.getComponent().getClassName());
			// A missing Tab extra would read as -1 and fail the comparison.
			assertEquals(tab, started.getIntExtra("Tab", -1));
		}
		shadowOf(details).clickMenuItem(R.id.menu_home_settings);
		assertEquals(Settings.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromTheWidgetTheHomeButtonGoesHome() throws Exception {
		// The FromWidget extra is what makes the home button visible.
		Activity details = open(new Intent(app, DetailsFree.class).putExtra("SignIndex", 3).putExtra("FromWidget", true));
		View home = details.findViewById(R.id.mShowHome);
		assertEquals(View.VISIBLE, home.getVisibility());
		tap(home);

		assertEquals(HomeFree.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// Going home also finishes the details screen.
		assertTrue(details.isFinishing());
	}

	/** Seeds the cache with the days DataManager keeps, opens the screen and waits for the text. */
	private Activity open(Intent intent) throws Exception {
		// Clears the singletons and reopens the caches, so the days saved below are the only ones.
		AppProcess.freshInstall(app);
		// The cache is keyed by the validated content language, the same code the screen reads
		// with.
		String lang = Language.validateCode(app, Settings.getContentLanguage(app));
		GregorianCalendar day = Dates.getYesterday();
		// Eight consecutive days from yesterday, so today and the six after it; add rolls over
		// month and year ends.
		for (int i = 0; i < 8; i++, day.add(GregorianCalendar.DAY_OF_MONTH, 1))
			CacheDBMan.INSTANCE.saveDay(lang, day.get(GregorianCalendar.DAY_OF_MONTH), day.get(GregorianCalendar.MONTH) + 1,
					day.get(GregorianCalendar.YEAR), reply());
		Activity details = Robolectric.buildActivity(DetailsFree.class, intent).setup().get();
		WebView web = details.findViewById(R.id.mWebView);
		// Polls up to 100 times at 50 ms, about five seconds, until the page holds X3a, the first
		// decan text of sign 3.
		for (int i = 0; i < 100 && !shadowOf(web).getLastLoadDataWithBaseURL().data.contains("X3a"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return details;
	}

	/** A server reply: sign s has decans "Tsa|Xsa", "Tsb|Xsb", "Tsc|Xsc". */
	private static String reply() {
		// The reply is OK followed by one § section per sign; sign 3 gives
		// §T3a|X3a^T3b|X3b^T3c|X3c, three decans split by ^ with title and text split by |.
		StringBuilder sb = new StringBuilder("OK");
		for (int s = 0; s < 12; s++)
			sb.append("§T").append(s).append("a|X").append(s).append("a^T").append(s).append("b|X").append(s)
					.append("b^T").append(s).append("c|X").append(s).append("c");
		return sb.toString();
	}

	private String shareUrl(String host) {
		GregorianCalendar today = Dates.getToday();
		// Host, language code, cancer, then year, month and day, with month and day padded to two
		// digits, so month 3 and day 5 give _03_05.
		return String.format("http://%s/%s/cancer/%d_%02d_%02d", host, Language.validateCode(app, Settings.getContentLanguage(app)),
				today.get(GregorianCalendar.YEAR), today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.DAY_OF_MONTH));
	}

	/** Taps the button and returns the intent inside the chooser it opened. */
	private static Intent sharedBy(Activity details, int button) {
		tap(details.findViewById(button));
		// The chooser's own intent is consumed here, and the share it wraps is returned.
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The share buttons act on a finger lifted inside them. */
	private static void tap(View button) {
		// Down and up share one time and land at (1, 1), inside the button, so the button acts on
		// the lift.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Installs an app whose activity takes text shares. */
	private void install(String packageName) throws Exception {
		ComponentName share = new ComponentName(packageName, packageName + ".Share");
		// The activity is added only when absent, then given a filter for ACTION_SEND with
		// text/plain.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	/** Keeps the page each WebView was last handed: the print job's page is the last one. */
	@Implements(WebView.class)
	public static class PrintedWebView extends ShadowWebView {
		/**
		 * Static and shared by every WebView, so it keeps whichever page was loaded last.
		 */
		static String sLastPage;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// The default shadow's bookkeeping still runs, so getLastLoadDataWithBaseURL keeps
			// working with this shadow in place.
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			sLastPage = data;
		}
	}
}
