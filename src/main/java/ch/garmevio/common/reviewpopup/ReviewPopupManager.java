package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Decides when the home screen offers the review popup: some days after the first run, never
 * again once the user has reviewed (or chosen never, or reported a problem), and again some days
 * after the popup was closed.
 */
public enum ReviewPopupManager {

	INSTANCE;

	static final long FIRST_SHOW_DELAY = 3 * DateUtils.DAY_IN_MILLIS;
	static final long POSTPONE_DELAY = 7 * DateUtils.DAY_IN_MILLIS;
	private static final String PREF_REVIEWED = "ReviewPopupReviewed";
	private static final String PREF_DISMISSED_TIME = "ReviewPopupDismissedTime";

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext());
	}

	public boolean isTimeToShow() {
		if (prefs().getBoolean(PREF_REVIEWED, false))
			return false;
		long now = System.currentTimeMillis();
		return now - GarmevioApp.getFirstRunTime() >= FIRST_SHOW_DELAY
				&& now - prefs().getLong(PREF_DISMISSED_TIME, 0) >= POSTPONE_DELAY;
	}

	public ReviewPopupButton getButton(Context context) {
		return new ReviewPopupButton(context);
	}

	/**
	 * The review is done: the popup is not offered again.
	 */
	public void markReviewed() {
		prefs().edit().putBoolean(PREF_REVIEWED, true).apply();
	}

	/**
	 * The popup was closed: it is offered again after POSTPONE_DELAY.
	 */
	public void markDismissed() {
		prefs().edit().putLong(PREF_DISMISSED_TIME, System.currentTimeMillis()).apply();
	}
}
