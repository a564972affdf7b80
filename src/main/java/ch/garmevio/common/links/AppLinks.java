package ch.garmevio.common.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the maker's apps in the store.
 */
public class AppLinks {

	public static final int LINK_PRO = 2;

	/**
	 * Base package of each app id: 1 is the horoscope.
	 */
	private static final String[] APP_PACKAGES = { null, "ch.garmevio.horoscope" };

	public static String getStoreLink(String packageName) {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}

	/**
	 * The store page of the pro version for LINK_PRO, else of the free version.
	 */
	public static String getAppLink(int app, int type) {
		return getStoreLink(APP_PACKAGES[app] + (type == LINK_PRO ? ".pro" : ".free"));
	}

	public static void openAppLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
