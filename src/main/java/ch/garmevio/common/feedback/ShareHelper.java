package ch.garmevio.common.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

import com.facebook.UiLifecycleHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.widget.FacebookDialog;

/**
 * Builds the shares of the details screens: the intents for Twitter and Google+, and the
 * Facebook share through the Facebook SDK.
 */
public class ShareHelper {

	/** The share targets of the details screens. */
	public enum Shares {
		FACEBOOK, TWITTER, GOOGLE_PLUS, EMAIL, GENERAL
	}

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

	/**
	 * True when no installed app handles the Google+ share.
	 */
	public static boolean hideGooglePlusShare(Context context) {
		Intent intent = textIntent("").setPackage(GOOGLE_PLUS_PACKAGE);
		return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * A text share aimed at the Twitter app where it is installed.
	 */
	public static Intent generateTwitIntents(Activity activity, String text) {
		return aimAt(activity, textIntent(text), TWITTER_PACKAGE);
	}

	/**
	 * A text share aimed at the Google+ app where it is installed.
	 */
	public static Intent generateGooglePlusIntent(Activity activity, String text) {
		return aimAt(activity, textIntent(text), GOOGLE_PLUS_PACKAGE);
	}

	/**
	 * Shares the link with the text and the picture through the Facebook share dialog (SDK 4.x);
	 * the dialog answers through the callback registered on it.
	 */
	public static void facebookShare(ShareDialog dialog, String link, String text, String imageUrl) {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(link))
					.setContentTitle(GarmevioApp.getAppContext().getAppName())
					.setContentDescription(text)
					.setImageUrl(Uri.parse(imageUrl))
					.build();
			dialog.show(content);
		}
	}

	/**
	 * Shares the link with the description and the picture through the Facebook share dialog
	 * (SDK 3.x); tells the user when no Facebook app can present it.
	 */
	public static void facebookShare(Activity activity, UiLifecycleHelper uiHelper, String link,
			String description, String pictureURL) {
		if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setLink(link)
					.setDescription(description)
					.setPicture(pictureURL)
					.build();
			uiHelper.trackPendingDialogCall(dialog.present());
		} else {
			Tools.messageToastShort(R.string.facebook_share_error);
		}
	}

	private static Intent textIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/** Aims the intent at the package when one of its activities handles it. */
	private static Intent aimAt(Context context, Intent intent, String packageName) {
		Intent aimed = new Intent(intent).setPackage(packageName);
		if (!context.getPackageManager().queryIntentActivities(aimed, 0).isEmpty()) {
			return aimed;
		}
		return intent;
	}
}
