/*
 * Exercises the settings screen, the language picker and the daily reminder by building their
 * activities under Robolectric, tapping preference rows through the screen's list and firing
 * broadcasts at the receivers. Reminder state is read back through Settings' static getters and
 * the shadow AlarmManager. reminderAlarm also checks that the next alarm targets AlarmReceiver
 * through an immutable PendingIntent. Two tests swap in LockedStoreApp, whose store config forbids
 * language changes and restricts languages, to see how Settings and SelectLanguage react. One test
 * starts a local HoroscopeServer and routes HTTP to it through proxy properties, clearing them in
 * finally because system properties outlive the test.
 */
package ch.garmevio.horoscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import ch.garmevio.common.tools._AppStore;
import ch.garmevio.horoscope.AppProcess;
import ch.garmevio.horoscope.core.app.HoroscopeFreeApp;
import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.core.tools.AlarmReceiver;
import ch.garmevio.horoscope.core.workmanager.PersistentBackgroundWorker;
import ch.garmevio.horoscope.free.DetailsFree;
import ch.garmevio.horoscope.free.HomeFree;
import ch.garmevio.horoscope.free.R;

import horoscopeserver.HoroscopeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Settings, SelectLanguage and the daily reminder, through the screens and receivers the manifest
 * declares.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void chosenTimeTurnsTheReminderOnAndSchedulesTheAlarm() {
		// A 24-hour system setting makes the summary read "07:30" whatever the test machine's
		// locale.
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
		PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();
		// With the reminder off, tapping its row opens the time picker.
		click(settings, "KEY_REMIND_ME");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime followed by the positive button does what a user picking 7:30 and confirming
		// would do.
		picker.updateTime(7, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(Settings.isRemindMeEnabled(app));
		// The time is stored as milliseconds after midnight: 7 × 3,600,000 + 30 × 60,000 =
		// 25,200,000 + 1,800,000 = 27,000,000.
		assertEquals(27000000L, Settings.getRemindMeTime(app));
		assertEquals("Every day at 07:30", settings.findPreference("KEY_REMIND_ME").getSummary().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
		// The alarm repeats daily, and its first trigger falls at 7:30 in the default time zone.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		GregorianCalendar at = new GregorianCalendar();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(GregorianCalendar.HOUR_OF_DAY));
		assertEquals(30, at.get(GregorianCalendar.MINUTE));

		// Tapping the switch again turns the reminder off.
		click(settings, "KEY_REMIND_ME");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Settings.isRemindMeEnabled(app));
		assertEquals("Off", settings.findPreference("KEY_REMIND_ME").getSummary().toString());
		// Turning the reminder off cancels the alarm, leaving none scheduled.
		assertNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void languageRowShowsTheLanguageAndOpensSelectLanguage() {
		Settings.setContentLanguage(app, "de");
		PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();
		// With code "de" saved, the summary shows the language's own name.
		assertEquals("Deutsch", settings.findPreference("KEY_CONTENT_LANGUAGE").getSummary());
		click(settings, "KEY_CONTENT_LANGUAGE");

		assertEquals(SelectLanguage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getProRowOpensTheProLink() {
		PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Tapping this row starts an ACTION_VIEW intent on the store page of the pro package.
		click(settings, "KEY_GET_PRO");

		Intent link = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=ch.garmevio.horoscope.pro", link.getDataString());
	}

	@Test
	public void permissionRowAsksAndGoesOnceGranted() {
		PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();
		click(settings, "KEY_REQUEST_PERMISSION_TO_POST_NOTIFICATIONS");
		// Robolectric records the permission request instead of showing a dialog.
		String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);

		// The grant is made in the shadow and the result is delivered by hand, as the system would
		// after the dialog; the request code is passed as given.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		settings.onRequestPermissionsResult(2024, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		// One second of looper time runs anything the screen posted with a delay. After that, the
		// permission row is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(settings.findPreference("KEY_REQUEST_PERMISSION_TO_POST_NOTIFICATIONS"));
	}

	@Test
	public void tappedLanguageIsSavedAndTheDetailsShowIt() throws Exception {
		Activity select = Robolectric.buildActivity(SelectLanguage.class).setup().get();
		ListView list = select.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		TextView first = adapter.getView(0, null, list).findViewById(R.id.mItemLanguageName);
		// Position 0 is the phone-default row and not a Language, so the languages start at
		// position 1 and are listed here by English name, in adapter order.
		assertEquals("Phone default", first.getText().toString());
		StringBuilder english = new StringBuilder();
		for (int i = 1; i < adapter.getCount(); i++)
			english.append(((Language) adapter.getItem(i)).nameEnglish).append(' ');
		assertEquals("English French German Hindi Italian Japanese Spanish ", english.toString());

		// Position 3 is German in that order. Tapping it saves "de" and closes the picker.
		list.performItemClick(null, 3, 3);
		assertEquals("de", Settings.getContentLanguage(app));
		assertTrue(select.isFinishing());

		AppProcess.freshInstall(app);
		HoroscopeServer server = HoroscopeServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Details for sign 3, with the content language now "de".
		ActivityController<DetailsFree> screen = Robolectric.buildActivity(DetailsFree.class, new Intent(app, DetailsFree.class).putExtra("SignIndex", 3));
		try {
			Activity details = screen.setup().get();
			// Every decan of the server's German texts has one of its German titles.
			String german = "(?s).*(Liebe und Freundschaft|Arbeit und Geld|Gesundheit und Energie|Familie und Zuhause|Reisen und Ideen|Stimmung des Tages).*";
			String page = "";
			// This test does not redirect the AsyncTask executor, so loads run on real threads.
			// The loop polls up to 200 times at 50 ms, about ten seconds, idling the main looper
			// each time. (?s) lets "." match across the page's line breaks.
			for (int i = 0; i < 200 && !page.matches(german); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				page = shadowOf((android.webkit.WebView) details.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
			}
			assertTrue(page, page.matches(german));
		} finally {
			// Runs even when the assertion fails, so the screen, the server and the proxy
			// properties do not leak into later tests.
			screen.pause().stop().destroy();
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void firedAlarmPostsTheNotificationThatOpensHome() {
		// An explicit intent to AlarmReceiver, as the scheduled alarm would deliver it.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_FREE);
		assertNotNull(n);
		assertEquals(app.getString(R.string.read_daily), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A notification needs its channel registered, so the test checks that the receiver
		// created the channel it posted to.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		assertEquals(HomeFree.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The notification opens HomeFree through an immutable PendingIntent.
		assertTrue(shadowOf(n.contentIntent).isImmutable());
	}

	@Test
	public void bootReschedulesTheAlarm() {
		Settings.setRemindMeEnabled(app, true);
		// The boot broadcast is limited to this package. With the reminder enabled, the receiver
		// schedules the alarm again.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(reminderAlarm());
	}

	@Test
	public void appEnqueuesTheWorkerWhichReschedulesTheAlarm() throws Exception {
		// Starting the application has already enqueued exactly one unique work item under this
		// name.
		List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("PersistentBackgroundWorker").get();
		assertEquals(1, work.size());

		Settings.setRemindMeEnabled(app, true);
		// TestWorkerBuilder makes the worker directly, so doWork runs synchronously on the test
		// thread.
		PersistentBackgroundWorker worker = TestWorkerBuilder.from(app, PersistentBackgroundWorker.class, Executors.newSingleThreadExecutor()).build();
		assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(reminderAlarm());
	}

	@Test
	@Config(application = LockedStoreApp.class)
	public void lockedStoreHasNoLanguageRow() {
		// The store forbids changing the language, so this write leaves nothing readable, and the
		// getter returns null.
		Settings.setContentLanguage(app, "de");
		PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();

		assertNull(settings.findPreference("KEY_CONTENT_LANGUAGE"));
		assertNull(Settings.getContentLanguage(app));
	}

	@Test
	@Config(application = LockedStoreApp.class)
	public void restrictedStoreListsHindiOnlyOnAHindiDevice() {
		// The default locale is JVM-wide, so it is saved here and restored in finally.
		Locale device = Locale.getDefault();
		try {
			Locale.setDefault(Locale.ENGLISH);
			// Under the restricted store, Hindi is listed only while the device locale is Hindi.
			assertFalse(listedCodes().contains("hi"));
			Locale.setDefault(new Locale("hi"));
			assertTrue(listedCodes().contains("hi"));
		} finally {
			Locale.setDefault(device);
		}
	}

	/** A store that locks and restricts the content language. */
	public static class LockedStoreApp extends HoroscopeFreeApp {
		/**
		 * Replaces the store configuration with one that forbids changing the content language and
		 * marks the languages as restricted; all other methods keep their _AppStore behaviour.
		 */
		@Override
		public _AppStore createFeatureConfig() {
			return new _AppStore() {
				@Override
				public boolean allowChangeAppContentLanguage() { return false; }

				@Override
				public boolean isLanguageRestricted() { return true; }
			};
		}
	}

	private String listedCodes() {
		// A new SelectLanguage is built on each call, so its list reflects the locale in effect at
		// that moment.
		ListAdapter adapter = ((ListView) Robolectric.buildActivity(SelectLanguage.class).setup().get().findViewById(android.R.id.list)).getAdapter();
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			codes.append(((Language) adapter.getItem(i)).code).append(' ');
		return codes.toString();
	}

	/** Taps the row of that key in the screen's list. */
	private static void click(PreferenceActivity settings, String key) {
		// Adapter items are the screen's Preferences, matched here by key. A missing key fails the
		// test with an AssertionError that names it.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(key);
	}

	/** The next alarm, which must be the reminder's. */
	private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
		// Only the next scheduled alarm is inspected, so the reminder's alarm must be the first
		// due.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isImmutable());
		return alarm;
	}
}
