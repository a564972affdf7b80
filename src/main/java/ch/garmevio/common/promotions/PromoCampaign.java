package ch.garmevio.common.promotions;

import android.content.Context;

import ch.garmevio.common.links.AppLinks;

/**
 * One promotion of an app of the maker, as read from the promo_campaigns resource.
 */
public class PromoCampaign {

	private final String mId;
	private final int mTitle;
	private final int mImage;
	private final int mApp;
	private final int mLinkType;

	/**
	 * title and image are resource ids; app and linkType are those of AppLinks.getAppLink.
	 */
	public PromoCampaign(String id, int title, int image, int app, int linkType) {
		mId = id;
		mTitle = title;
		mImage = image;
		mApp = app;
		mLinkType = linkType;
	}

	public String getId() { return mId; }

	public String getTitle(Context context) { return context.getString(mTitle); }

	public int getImageResource(Context context) { return mImage; }

	/**
	 * Opens the store page of the promoted app.
	 */
	public void open(Context context) {
		AppLinks.openAppLink(context, AppLinks.getAppLink(mApp, mLinkType));
	}
}
