/*
 * Provides a base activity for the review and share screen, leaving the app name and the share
 * text to subclasses. onShareClick maps the clicked view's id to one of the service codes, and
 * share builds an ACTION_SEND chooser from it. onReviewClick opens the app's link. Each handled
 * click also logs its own analytics event.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;

public abstract class AboutBoxShare extends AboutCoreActivity {

	/**
	 * These codes are passed on to getShareText, so a subclass can write different text for each
	 * service.
	 */
	protected static final int EMAIL = 0;
	protected static final int FACEBOOK = 1;
	protected static final int TWITTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_box_share);
		findViews();
	}

	private void findViews() {
	}

	/**
	 * Opens the app link with whatever app handles ACTION_VIEW for that URL.
	 */
	public void onReviewClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ShortLinkManager.getThisAppLink(this)));
		startActivity(intent);

		FlurryManager.event("LikeReview");
	}

	public void onShareClick(View view) {
		switch (view.getId()) {
		case R.id.mShareEmail:
			share(EMAIL);
			FlurryManager.event("LikeShareMail");
			break;
		case R.id.mShareFacebook:
			share(FACEBOOK);
			FlurryManager.event("LikeShareFacebook");
			break;
		case R.id.mShareTwitter:
			share(TWITTER);
			FlurryManager.event("LikeShareTwitter");
			break;
		// A view id not listed here shares nothing and logs nothing.
		default:
			break;
		}

	}

	private void share(int service) {

		Intent i = new Intent(android.content.Intent.ACTION_SEND);

		// Email uses the mail type "message/rfc822" with the mail subject. Facebook and Twitter use
		// "text/plain" with the app name as subject. Any other code sets no type.
		if (service == EMAIL) {
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_mail_title));
		}
		if (service == FACEBOOK || service == TWITTER) {
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getAppName());
		}
		i.putExtra(Intent.EXTRA_TEXT, getShareText(service));

		startActivity(Intent.createChooser(i,
				getString(R.string.about_box_please_select_app)));
	}

	/**
	 * Receives whichever service code onShareClick passed to share.
	 */
	protected abstract String getShareText(int service);

	protected abstract String getAppName();

}
