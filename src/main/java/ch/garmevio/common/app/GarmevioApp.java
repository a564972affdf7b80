package ch.garmevio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import ch.garmevio.common.R;
import ch.garmevio.common.aboutbox.AboutBoxProblem;
import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.tools._AppStore;
import ch.garmevio.horoscope.core.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base application of every app: holds the instance for static access, the first-run time, the
 * store switches and the settings that each app overrides.
 */
public abstract class GarmevioApp extends Application {

	private static final String PREF_FIRST_RUN_TIME = "FirstRunTime";

	private static GarmevioApp sInstance;
	private _AppStore mAppStore;
	/**
	 * Time DataManager last announced new content; 0 before the first announcement.
	 */
	private long mLastUpdateTime;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// The first start of the app is remembered once and kept from then on.
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains(PREF_FIRST_RUN_TIME)) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putLong(PREF_FIRST_RUN_TIME, System.currentTimeMillis()).apply();
		}
	}

	public static GarmevioApp getAppContext() { return sInstance; }

	public static boolean isFree() { return "free".equals(BuildConfig.FLAVOR_purchase); }

	public static boolean isPro() { return "pro".equals(BuildConfig.FLAVOR_purchase); }

	public static long getFirstRunTime() {
		return PreferenceManager.getDefaultSharedPreferences(sInstance).getLong(PREF_FIRST_RUN_TIME, System.currentTimeMillis());
	}

	/**
	 * Interstitials wait until a whole INTERSTITIAL_SHOW_PERIOD has passed since the first run.
	 */
	public static boolean isGoodTimeToShowInterstitialSinceFirstRun() {
		return System.currentTimeMillis() - getFirstRunTime() >= SMTBaseAdsActivity.INTERSTITIAL_SHOW_PERIOD;
	}

	// ---------------------------------------------------------------------------------------------
	// Store switches

	/**
	 * Apps may return their own switches; by default those of the build's store.
	 */
	public _AppStore createFeatureConfig() { return new _AppStore(); }

	public _AppStore getAppStore() {
		if (mAppStore == null) mAppStore = createFeatureConfig();
		return mAppStore;
	}

	// ---------------------------------------------------------------------------------------------
	// App settings

	public abstract Class<? extends Activity> getHomeClass();

	public abstract boolean adsEnabled();

	public abstract boolean isIabSupported();

	public abstract Class<? extends AbstractBillingActivity> getBillingActivity();

	public abstract IabDetails getIabDetails();

	public abstract String getShortLinkText();

	public abstract int getThisApp();

	public abstract String getSharePictureURL();

	public abstract String[] getTeam();

	public abstract List<String> getProFeaturesAppSpecific();

	public String getAppName() { return getString(R.string.app_name); }

	public List<String> getQuotes() { return Arrays.asList(getResources().getStringArray(R.array.quotes)); }

	public long getLastUpdateTime() { return mLastUpdateTime; }

	public void setLastUpdateTime(long time) { mLastUpdateTime = time; }

	/**
	 * Features of every pro version, then those of this app.
	 */
	public List<String> getProFeaturesAll() {
		List<String> features = new ArrayList<>();
		features.add(getString(R.string.buy_no_ads));
		features.addAll(getProFeaturesAppSpecific());
		return features;
	}

	/**
	 * Opens the problem page, which leads to the support mail.
	 */
	public void problemStandard(Activity activity) {
		activity.startActivity(new Intent(activity, AboutBoxProblem.class));
	}

	protected void addPhoneInfo(LinkedHashMap<String, String> list) {}

	protected void addKnownIssues(List<KnownEntry> list) {}

	protected void addFaqEntries(List<FaqEntry> list) {}
}
