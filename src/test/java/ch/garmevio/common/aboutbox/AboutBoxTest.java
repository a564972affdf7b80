/*
 * Robolectric tests of the about box as HomeFree's menu opens it: the tab strip and its selected
 * page, the version and team texts, the analytics line that a tab selection logs, the more-apps
 * and buy-pro links, a store variant that keeps only the about page, and the feedback tab's chain
 * into ShareActivity and AboutBoxProblem. Each step reads the next intent the application recorded
 * as started, so the helpers consume intents in the order the clicks started them.
 */
package ch.garmevio.common.aboutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.tools._AppStore;
import ch.garmevio.horoscope.core.app.HoroscopeFreeApp;
import ch.garmevio.horoscope.free.HomeFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

	/**
	 * A store whose about box shows only the about page.
	 */
	public static class AboutOnlyApp extends HoroscopeFreeApp {
		@Override
		public _AppStore createFeatureConfig() {
			// Only isAboutOnly is overridden, so every other switch keeps _AppStore's own answer.
			return new _AppStore() {
				@Override
				public boolean isAboutOnly() { return true; }
			};
		}
	}

	/**
	 * Opens the about box the way the home screen's menu item does.
	 */
	private static AboutBox openFromHome(int menuItem) {
		// setup() runs the activity through create, start and resume, so its options menu exists
		// before a menu item is clicked.
		HomeFree home = Robolectric.buildActivity(HomeFree.class).setup().get();
		shadowOf(home).clickMenuItem(menuItem);
		// Built from the intent the home screen started, so the extras the menu item put there,
		// such as the tab to show, reach the box.
		AboutBox box = Robolectric.buildActivity(AboutBox.class, nextStarted()).setup().get();
		// Runs the tasks posted to the main looper, such as the pager's page change, before the
		// caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	/**
	 * Pops the oldest intent the application recorded as started; a second call returns the one
	 * after it, or null once none is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The intent a chooser was opened with.
	 */
	private static Intent chosen() {
		// A chooser carries the real intent in EXTRA_INTENT; this call also consumes the chooser's
		// own recorded intent.
		return nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutMenuOpensTheAboutTabAndTabsLogTheirSelection() {
		AboutBox box = openFromHome(R.id.menu_home_about);
		TabLayout tabs = box.findViewById(R.id.tab_layout);
		ViewPager pager = box.findViewById(R.id.viewpager);

		assertEquals(3, tabs.getTabCount());
		// The about item selects page index 2, the last of the three.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Version 1.52.01", ((TextView) box.findViewById(R.id.mVersion)).getText().toString());
		assertTrue(((TextView) box.findViewById(R.id.mTeam)).getText().toString()
				.contains(GarmevioApp.getAppContext().getTeam()[0]));

		tabs.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		// Only the last line under the Analytics tag is read, so whatever was logged while the box
		// opened does not matter.
		assertEquals("AboutBoxTabSelected / TabMoreApps", ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg);
		// The more-apps row opens the pro version's store page.
		ListView apps = (ListView) ((AboutPagerAdapter) pager.getAdapter()).getItem(1).getView();
		// A null view is accepted here; position 0 is the first row.
		apps.performItemClick(null, 0, 0);
		// The expected link is the one AppLinks builds for LINK_PRO, compared with the data of the
		// intent the row started.
		assertEquals(AppLinks.getAppLink(1, AppLinks.LINK_PRO), nextStarted().getDataString());
	}

	@Test
	@Config(application = AboutOnlyApp.class)
	public void aboutOnlyStoreShowsOnlyTheAboutPage() {
		// The feedback item is used on purpose: the about-only store still shows the about page
		// whatever tab is asked for.
		AboutBox box = openFromHome(R.id.menu_home_feedback);

		// The tab strip is hidden, the about page's logo sits in the fragment container, and the
		// feedback page's like button is never inflated.
		assertEquals(View.GONE, box.findViewById(R.id.tabs_container).getVisibility());
		assertNotNull(((ViewGroup) box.findViewById(R.id.fragment_container)).findViewById(R.id.mLogo));
		assertNull(box.findViewById(R.id.mLikeButton));
	}

	@Test
	public void feedbackTabButtonsOpenShareProblemMailAndPro() {
		AboutBox box = openFromHome(R.id.menu_home_feedback);
		// Ads are on: the pro features show (after the list's heading), the thanks text does not.
		assertEquals(View.GONE, box.findViewById(R.id.mProThanksTextView).getVisibility());
		ViewGroup features = box.findViewById(R.id.mForProFeatures);
		// One child per pro feature plus the heading, so five features would give six children.
		assertEquals(GarmevioApp.getAppContext().getProFeaturesAll().size() + 1, features.getChildCount());
		// Child 1 is the first feature row, right after the heading at index 0.
		assertEquals("No ads", ((TextView) features.getChildAt(1)).getText().toString());

		box.findViewById(R.id.mLikeButton).performClick();
		// ShareActivity is built from the intent the like button started.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup().get();
		share.findViewById(R.id.mReviewButton).performClick();
		// The review button opens this app's short link; getDataString compares the whole link.
		assertEquals(ShortLinkManager.getThisAppLink(share), nextStarted().getDataString());
		share.findViewById(R.id.mShareTwitter).performClick();
		// This share goes through a chooser, and the text it shares carries the same short link.
		assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains(ShortLinkManager.getThisAppLink(share)));

		box.findViewById(R.id.mProblemButton).performClick();
		AboutBoxProblem problem = Robolectric.buildActivity(AboutBoxProblem.class, nextStarted()).setup().get();
		// A page with a file base URL, not a data URL that the style's '#' would cut short.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) problem.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_res/", page.baseUrl);
		// The page holds both the colour from the style and the localized thanks text.
		assertTrue(page.data.contains("#FFEE66") && page.data.contains(problem.getString(R.string.thanks_understanding)));
		problem.findViewById(R.id.mUnderstandButton).performClick();
		// The understand button opens a chooser around a mail intent; the recipient is the first
		// entry of EXTRA_EMAIL.
		Intent mail = chosen();
		assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body carries the app's version line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AppVersion: 1.52.01"));

		box.findViewById(R.id.mGetPro).performClick();
		// The buy-pro button opens the same pro link as the more-apps row.
		assertEquals(AppLinks.getAppLink(1, AppLinks.LINK_PRO), nextStarted().getDataString());
	}
}
