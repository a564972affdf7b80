package ch.garmevio.common.feedback;

import ch.garmevio.common.R;
import ch.garmevio.common.aboutbox.AboutBoxShare;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.ShortLinkManager;

/**
 * The "like this app" screen of the about box: every service shares the app's name and link.
 */
public class ShareActivity extends AboutBoxShare {

	@Override
	protected String getShareText(int service) {
		return getString(R.string.share_app_text).replace("#1", getAppName())
				.replace("#2", ShortLinkManager.getThisAppLink(this));
	}

	@Override
	protected String getAppName() {
		return GarmevioApp.getAppContext().getAppName();
	}
}
