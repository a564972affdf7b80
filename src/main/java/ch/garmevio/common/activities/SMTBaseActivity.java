package ch.garmevio.common.activities;

import android.text.format.DateUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ch.garmevio.common.ads.AdBox;

/**
 * Base of the app's screens: refreshes the content on resume when a refresh is due, and runs the
 * ad box that a screen sets up with initAdBox.
 */
public abstract class SMTBaseActivity extends AppCompatActivity {

	/**
	 * Content older than this is refreshed when the screen comes back.
	 */
	public static final long UPDATE_INTERVAL = DateUtils.HOUR_IN_MILLIS;

	private AdBox mAdBox;

	/**
	 * The screen's ad box, or null when it has none.
	 */
	public AdBox getAdBox() { return null; }

	protected boolean isRefreshDue() { return false; }

	/**
	 * Shows the screen's content anew; called on resume when isRefreshDue().
	 */
	protected void refreshContent() {}

	/**
	 * Shows the ad box's root view; the box's close button hides it again.
	 */
	protected void initAdBox(final View adBoxLayoutRootView) {
		mAdBox = getAdBox();
		adBoxLayoutRootView.setVisibility(View.VISIBLE);
		mAdBox.setCloseButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adBoxLayoutRootView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdBox != null) mAdBox.resume();
		if (isRefreshDue()) refreshContent();
	}

	@Override
	protected void onPause() {
		if (mAdBox != null) mAdBox.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mAdBox != null) mAdBox.destroy();
		super.onDestroy();
	}
}
