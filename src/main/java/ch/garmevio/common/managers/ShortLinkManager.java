package ch.garmevio.common.managers;

import android.content.Context;

import ch.garmevio.common.links.AppLinks;

/**
 * Links to this app.
 */
public class ShortLinkManager {

	/**
	 * The store page of this app, where it can be reviewed.
	 */
	public static String getThisAppLink(Context context) {
		return AppLinks.getStoreLink(context.getPackageName());
	}
}
