/*
 * Drives the review popup through the free home screen under Robolectric, steering its timing by
 * writing the FirstRunTime, ReviewPopupDismissedTime and ReviewPopupReviewed preferences, and
 * checks which activity each button starts. Promotion popups are opened directly with a
 * promotionID extra. Robolectric resets the preferences between tests, so each test sets the times
 * it needs.
 */
package ch.garmevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.aboutbox.AboutBoxProblem;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.promotions.PromoPopupActivity;
import ch.garmevio.common.reviewpopup.ReviewPopupActivity;
import ch.garmevio.horoscope.free.HomeFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The review popup as the home screen offers it, and the promotion popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static long daysAgo(int days) {
		// The int days times the long day constant is computed in long; daysAgo(3) lies exactly
		// FIRST_SHOW_DELAY back.
		return System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS;
	}

	private static Intent nextStarted() {
		// Takes the next recorded start and removes it, so successive calls see successive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The review button of a newly opened home screen, or null; the plus button hides exactly
	 * when it shows.
	 */
	private static Button homeReviewButton() {
		// setup() runs create, start and resume, so the home screen has already decided whether to
		// place the review button.
		HomeFree home = Robolectric.buildActivity(HomeFree.class).setup().get();
		ViewGroup group = home.findViewById(R.id.mForReviewPopup);
		assertEquals(group.getChildCount() > 0 ? View.INVISIBLE : View.VISIBLE, home.findViewById(R.id.mButtonPlus).getVisibility());
		return group.getChildCount() > 0 ? (Button) group.getChildAt(0) : null;
	}

	private static ReviewPopupActivity openReviewPopup() {
		homeReviewButton().performClick();
		// The click only records the intent; the popup is then built from that same intent.
		return Robolectric.buildActivity(ReviewPopupActivity.class, nextStarted()).setup().get();
	}

	private static PromoPopupActivity openPromo(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoPopupActivity.class).putExtra("promotionID", id);
		return Robolectric.buildActivity(PromoPopupActivity.class, intent).setup().get();
	}

	@Test
	public void dueReviewButtonOpensThePopupWhoseRateOpensTheReviewLink() {
		// Not yet: the app was just installed.
		assertNull(homeReviewButton());
		// Three days meets the >= check of FIRST_SHOW_DELAY exactly; no dismissal is stored, so it
		// reads as 0 and the postpone check passes too.
		prefs().edit().putLong("FirstRunTime", daysAgo(3)).commit();

		ReviewPopupActivity popup = openReviewPopup();
		Button rate = popup.findViewById(R.id.review_rate_button);
		assertEquals("Rate " + GarmevioApp.getAppContext().getAppName(), rate.getText().toString());
		rate.performClick();
		assertEquals(ShortLinkManager.getThisAppLink(popup), nextStarted().getDataString());
		// Unlike close and never-ask, rating leaves the popup open.
		assertFalse(popup.isFinishing());
		// Done: the home screen stops offering it.
		assertNull(homeReviewButton());
	}

	@Test
	public void closePostponesTheReviewForAWeek() {
		// Thirty days puts the first-run delay well behind, so only the dismissal time decides.
		prefs().edit().putLong("FirstRunTime", daysAgo(30)).commit();
		ReviewPopupActivity popup = openReviewPopup();
		popup.findViewById(R.id.review_close_button).performClick();
		assertTrue(popup.isFinishing());
		assertNull(homeReviewButton());

		// Seven days back meets POSTPONE_DELAY exactly, so the button comes back.
		prefs().edit().putLong("ReviewPopupDismissedTime", daysAgo(7)).commit();
		assertNotNull(homeReviewButton());
	}

	@Test
	public void neverAskAndProblemEndTheReview() {
		prefs().edit().putLong("FirstRunTime", daysAgo(30)).commit();
		ReviewPopupActivity popup = openReviewPopup();
		popup.findViewById(R.id.review_never_ask_button).performClick();
		assertTrue(popup.isFinishing());
		assertNull(homeReviewButton());

		// Removing the reviewed flag makes the popup available again, which shows never-ask ended
		// it through that flag; the problem button then ends it once more.
		prefs().edit().remove("ReviewPopupReviewed").commit();
		popup = openReviewPopup();
		popup.findViewById(R.id.review_problem_button).performClick();
		assertEquals(AboutBoxProblem.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(homeReviewButton());
	}

	@Test
	public void promoShowsItsCampaignAndTryNowOpensThePromotedApp() {
		// The campaign's store link is expected to be that of app 1, pro version, as checked after
		// the click.
		PromoPopupActivity popup = openPromo("horoscope_pro");
		assertEquals("Horoscope Pro", ((TextView) popup.findViewById(R.id.promo_title)).getText().toString());
		Spanned message = (Spanned) ((TextView) popup.findViewById(R.id.promo_message)).getText();
		// The message's first bold span must cover exactly this app's name.
		StyleSpan bold = message.getSpans(0, message.length(), StyleSpan.class)[0];
		assertEquals(GarmevioApp.getAppContext().getAppName(),
				message.subSequence(message.getSpanStart(bold), message.getSpanEnd(bold)).toString());
		ImageView image = popup.findViewById(R.id.promo_image);
		assertEquals(R.drawable.about_box_appidea, shadowOf(image.getDrawable()).getCreatedFromResId());

		popup.findViewById(R.id.promo_try_now_button).performClick();
		assertEquals(AppLinks.getAppLink(1, AppLinks.LINK_PRO), nextStarted().getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void unknownPromoLeavesTheLayoutAsItIs() {
		// An id that matches no campaign leaves title and message empty, yet never-again still
		// closes the popup.
		PromoPopupActivity popup = openPromo("no_such_campaign");
		assertEquals("", ((TextView) popup.findViewById(R.id.promo_title)).getText().toString());
		assertEquals("", ((TextView) popup.findViewById(R.id.promo_message)).getText().toString());

		popup.findViewById(R.id.promo_never_again_button).performClick();
		assertTrue(popup.isFinishing());
	}
}
