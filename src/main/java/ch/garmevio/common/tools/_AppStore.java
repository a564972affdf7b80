package ch.garmevio.common.tools;

import ch.garmevio.horoscope.core.BuildConfig;

/**
 * Switches of the store the app is built for (BuildConfig.FLAVOR_store). Apps may override them.
 */
public class _AppStore {

	private final String mStore = BuildConfig.FLAVOR_store;

	public boolean isChinaStore() { return "china".equals(mStore); }

	/**
	 * Stores without a market app get no links to it (feedback, more apps).
	 */
	public boolean noMarketLinks() { return isChinaStore(); }

	public boolean allowChangeAppContentLanguage() { return !isChinaStore(); }

	public boolean hideBuyPro() { return isChinaStore(); }

	public boolean isAdCloseHidden() { return isChinaStore(); }

	public boolean isAboutOnly() { return isChinaStore(); }

	public boolean isLanguageRestricted() { return isChinaStore(); }

	public int getResourceId() { return 0; }
}
