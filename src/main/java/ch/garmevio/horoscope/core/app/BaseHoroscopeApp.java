/*
 * Configures the horoscope application on top of GarmevioApp. At start-up it makes sure
 * WorkManager is initialized and keeps one daily PersistentBackgroundWorker scheduled. It answers
 * the base class's queries with horoscope-specific values: pro features, FAQ entries, share text
 * and picture, team list, whether ads show, and billing, which is reported as unsupported.
 * Subclasses choose the details activity through getDetailsClass.
 */
package ch.garmevio.horoscope.core.app;

import android.app.Activity;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.iab.IabNotSupportedException;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.workmanager.PersistentBackgroundWorker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseHoroscopeApp extends GarmevioApp {

	public static final String PREF_AD_SHOWN_IN_NEW_SESSION = "AdShownInNewSession";

	public static final String ACTION_HOROSCOPE_CONTENT_UPDATED =
			"ch.garmevio.horoscope.content_updated";

	@Override
	public void onCreate() {
		super.onCreate();
		// The manifest has no WorkManager start-up provider, so it is started here; the worker
		// reschedules the daily reminder.
		if (!WorkManager.isInitialized())
			WorkManager.initialize(this, new Configuration.Builder().build());
		// A fixed unique name with KEEP means each process start leaves an already scheduled job
		// and its period untouched, so the worker runs about once a day rather than once per
		// launch.
		WorkManager.getInstance(this).enqueueUniquePeriodicWork("PersistentBackgroundWorker", ExistingPeriodicWorkPolicy.KEEP,
				new PeriodicWorkRequest.Builder(PersistentBackgroundWorker.class, 1, TimeUnit.DAYS).build());
	}

	@Override
	public List<String> getProFeaturesAppSpecific() {

		List<String> pro_features = new ArrayList<>();
		// Only one app-specific pro feature is listed.
		pro_features.add(getString(R.string.buy_get_more_days));

		return pro_features;
	}

	@Override
	protected void addPhoneInfo(LinkedHashMap<String, String> list) {
		// Only delegates, so the phone info is exactly what the base class adds.
		super.addPhoneInfo(list);
	}

	@Override
	protected void addKnownIssues(List<KnownEntry> list) {
		super.addKnownIssues(list);
	}

	@Override
	protected void addFaqEntries(List<FaqEntry> list) {

		// Base entries come first, so the horoscope question is appended after them.
		super.addFaqEntries(list);

		// 1. Why all horoscope signs texts are the same ?
		FaqEntry faqSameText = new FaqEntry (
				getString(R.string.horoscope_faq_same_text_question),
				getString(R.string.horoscope_faq_same_text_answer));
		list.add(faqSameText);
	}

	@Override
	public String getSharePictureURL() {
		return "http://static.example/appicons/icon-cutehoroscope-color-2x.png";
	}
	
	@Override
	public String[] getTeam() {
		return new String[] {
				"Alex Sample",
				"Jordan Example",
				"Casey Placeholder",
				"Robin Testperson"
		};
	}

	@Override
	public boolean adsEnabled() {
		// Ads show only in free builds, and never on Android TV even when the build is free.
		return isFree() && !Tools.isAndroidTV();
	}
	
	@Override
	public boolean isIabSupported() {
		// Billing is reported as unsupported. Both billing getters below throw
		// IabNotSupportedException, so callers must check this first.
		return false;
	}

	@Override
	public Class<? extends AbstractBillingActivity> getBillingActivity() {

		throw new IabNotSupportedException();
	}

	@Override
	public IabDetails getIabDetails() {

		throw new IabNotSupportedException();
	}
	
	@Override
	public String getShortLinkText() {
		return "horoscope";
	}
	
	@Override
	public int getThisApp() {
		return 1;
	}

	/**
	 * Each concrete app supplies its details activity class.
	 */
	public abstract Class<? extends Activity> getDetailsClass();
}
