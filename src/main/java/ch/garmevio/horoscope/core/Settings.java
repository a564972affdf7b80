/*
 * Preference screen and static accessors for the reminder and content-language settings, all kept
 * in the default shared preferences. onCreate registers the activity as change listener and
 * removes rows that do not apply; onResume and every change refresh the summaries, and changes to
 * the reminder switch or time reload alarms through AlarmLoader. The reminder time is stored as
 * milliseconds after midnight and formatted in UTC so it prints as a clock time. On API 33 and
 * later a row asks for the notification permission; a denial within 500 ms of asking opens the
 * system notification settings, and after a result the row is rechecked every 500 ms for ten
 * seconds and removed once notifications work.
 */
package ch.garmevio.horoscope.core;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.free.R;

import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.core.tools.AlarmLoader;
import ch.garmevio.horoscope.core.tools.SettingsManager_migrate_136_141;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Settings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * A store that does not allow changing the content language locks it. The getter then returns
	 * null whatever is stored, and the language row is removed from the screen.
	 */
	private static boolean isLanguageLocked() {
		return !GarmevioApp.getAppContext().getAppStore().allowChangeAppContentLanguage();
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static String getContentLanguage(Context ctx) {
		if (isLanguageLocked())
			return null;
		return getPreferences(ctx).getString(
				"KEY_CONTENT_LANGUAGE", null);
	}
	
	/**
	 * Off unless explicitly enabled.
	 */
	public static boolean isRemindMeEnabled(Context ctx) {
		return getPreferences(ctx).getBoolean(
				"KEY_REMIND_ME", false);
	}
	
	public static long getRemindMeLastShowTime(Context ctx) {
		return getPreferences(ctx).getLong(
				"KEY_REMIND_ME_LAST_SHOW_TIME", 0L);
	}
	
	/**
	 * Defaults to 12 hours, which reads back as 12:00.
	 */
	public static long getRemindMeTime(Context ctx) {
		return getPreferences(ctx).getLong(
				"KEY_REMIND_ME_TIME",
				12 * DateUtils.HOUR_IN_MILLIS);
	}
	
	public static void setRemindMeEnabled(Context ctx, boolean enabled) {
		Editor edit = getPreferences(ctx).edit();
		edit.putBoolean("KEY_REMIND_ME",
				enabled);
		edit.apply();
	}

    /**
     * Joins hour and minute into one offset, so 7:30 gives 7 × 3,600,000 + 30 × 60,000 =
     * 27,000,000 ms; choosing a time also switches the reminder on.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setRemindMeTime(getApplicationContext(), hourOfDay * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS);
            setRemindMeEnabled(getApplicationContext(), true);
        }
    };

	/**
	 * Moves the "Lang" of the old settings.json into the content language once; the old value is
	 * then cleared.
	 */
	public static void migration_code_136_141(Context ctx) {
		SettingsManager_migrate_136_141 old = SettingsManager_migrate_136_141.getInstance(ctx);
		if (old.getLang() != null) {
			setContentLanguage(ctx, old.getLang());
			old.setLang(null);
		}
	}

	public static void setContentLanguage(Context ctx, String value) {
		Editor edit = getPreferences(ctx).edit();
		edit.putString("KEY_CONTENT_LANGUAGE", value);
		edit.apply();
	}

	public static void setRemindMeLastShowTime(Context ctx, long value) {
		Editor edit = getPreferences(ctx).edit();
		edit.putLong("KEY_REMIND_ME_LAST_SHOW_TIME", value);
		edit.apply();
	}

    public static void setRemindMeTime(Context ctx, long value) {
		Editor edit = getPreferences(ctx).edit();
		edit.putLong("KEY_REMIND_ME_TIME", value);
		edit.apply();
	}
	
	/**
	 * UTC keeps the device zone from shifting the offset, so 27,000,000 ms prints "07:30" or
	 * "07:30 AM".
	 */
	private String formatTime(long value) {
		DateFormat df = new SimpleDateFormat(
				Tools.is24HourFormat() ? "HH:mm" : "hh:mm aa");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(value));
	}
	
	private void showTimePicker() {
		long remindMeTime = getRemindMeTime(this);
		// Splits the offset back into picker fields: 27,000,000 ms gives hour 7 and minute 30.
		int hourOfDay = (int)(remindMeTime / DateUtils.HOUR_IN_MILLIS);
		int minute = (int)((remindMeTime % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
		new TimePickerDialog(this, timeSetListener, hourOfDay, minute, Tools.is24HourFormat()).show();
	}

    private void updateSummaries(SharedPreferences sharedPreferences, String key) {
		// Syncs the switch's checked state with storage along with its summary; the row must
		// exist, since the cast result is used without a null check.
		if (key.equals("KEY_REMIND_ME")) {
			SwitchPreference pref = (SwitchPreference) findPreference("KEY_REMIND_ME");
			long timeInMillis = sharedPreferences.getLong("KEY_REMIND_ME_TIME", 12*DateUtils.HOUR_IN_MILLIS);
			pref.setSummary(isRemindMeEnabled(this) ?
					getString(R.string.every_day_at_time).replace("#1", formatTime(timeInMillis)) :
					getString(R.string.off));
			pref.setChecked(isRemindMeEnabled(this));
		}
		
		// The language row may have been removed for a locked store, so it can be missing here;
		// getContentLanguage also returns null in that case.
		if (key.equals("KEY_CONTENT_LANGUAGE")) {
			String value = getContentLanguage(this);
			String summary = Language.codeToName(this, value);
			Preference pref = findPreference("KEY_CONTENT_LANGUAGE");
			if (pref != null)
				pref.setSummary(summary);
		}
	}
	
	private void updatePreferences() {
		// Both rows are refreshed whatever key changed.
		SharedPreferences sharedPreferences = getPreferences(getBaseContext());
		updateSummaries(sharedPreferences, "KEY_REMIND_ME");
		updateSummaries(sharedPreferences, "KEY_CONTENT_LANGUAGE");
	}

    /**
     * Set when the permission dialog is requested and 0 until then; wasRequestedRecently compares
     * against it.
     */
    private long lastPermissionRequestTime = 0;

    public void openNotificationSettings() {
        final String packageName = getPackageName();
        Intent intent = new Intent();
        int apiLevel = Build.VERSION.SDK_INT;
        // Nothing opens below API 26; API 27 and later also add the NEW_TASK flag.
        if (apiLevel == Build.VERSION_CODES.O) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
        } else if (apiLevel >= Build.VERSION_CODES.O_MR1) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * Asks only on API 33 and later and only while the permission is not held; request code 2024
     * is matched in onRequestPermissionsResult.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            lastPermissionRequestTime = System.currentTimeMillis();
             ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 2024);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		SharedPreferences sharedPreferences = getPreferences(getBaseContext());
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		Preference remindMePref = findPreference("KEY_REMIND_ME");
		remindMePref.setOnPreferenceClickListener(this);
		
		Preference requestNotificationPermissionPref = findPreference("KEY_REQUEST_PERMISSION_TO_POST_NOTIFICATIONS");
		if (requestNotificationPermissionPref != null) {
            requestNotificationPermissionPref.setSummary(getString(R.string.grant_notification_permission_summary, getString(R.string.remind_me)));
			requestNotificationPermissionPref.setOnPreferenceClickListener(this::onRequestPermissionClick);
		}

		// The language row is removed when the store locks the language, and the pro row is
		// removed for pro builds or when ads are off.
		Preference prefContentLanguage = findPreference("KEY_CONTENT_LANGUAGE");
		prefContentLanguage.setOnPreferenceClickListener(this);
		if (isLanguageLocked()) {
			PreferenceScreen playPrefScreen = getPreferenceScreen();
			playPrefScreen.removePreference(prefContentLanguage);
		}

		Preference getProPreference = findPreference("KEY_GET_PRO");
		getProPreference.setOnPreferenceClickListener(this);
		if (GarmevioApp.isPro() || !GarmevioApp.getAppContext().adsEnabled()) {
			PreferenceScreen playPrefScreen = getPreferenceScreen();
			playPrefScreen.removePreference(getProPreference);
		}

        // Removes the permission row at once if notifications already work.
        hideNotificationPermissionPreference();
	}

    private boolean onRequestPermissionClick(Preference preference) {
        requestNotificationPermission();
        return true;
    }

    /**
     * True when fewer than 500 ms have passed since the request time.
     */
    private static boolean wasRequestedRecently(long lastPermissionRequestTime) {
        final int TIMESPAN = 500;
        long now = System.currentTimeMillis();
        return (now - lastPermissionRequestTime) < TIMESPAN;
    }

    /**
     * Created with the activity, so its callbacks run on the thread that built it, the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2024) {
            // We have requested permissions.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].equals(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // A grant starts a series of rechecks, which remove the row once both
                        // checks pass.
                        scheduleRefreshes();
                    }
                    else {
                        // Denied within moments of the request: open the notification settings instead.
                        if (wasRequestedRecently(lastPermissionRequestTime)) {
                            openNotificationSettings();
                            scheduleRefreshes();
                        }
                    }
                }
            }
        }
    }

    private void refreshPermissionPreference() {
        hideNotificationPermissionPreference();
    }

    private void scheduleRefreshes() {
        final int TIMESPAN = 10000;
        final int SCHEDULE = 500;
        // Posts 19 rechecks at 500, 1000, up to 9500 ms.
        for (int i = SCHEDULE; i < TIMESPAN; i += SCHEDULE) {
            handler.postDelayed(this::refreshPermissionPreference, i);
        }
    }

    /**
     * Removes the row only when the permission is held, which is always true below API 33, and
     * notifications are enabled for the app; the row is never added back.
     */
    private void hideNotificationPermissionPreference() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int status = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS);
            granted = status == PackageManager.PERMISSION_GRANTED;
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean enabled = notificationManagerCompat.areNotificationsEnabled();
        if (granted && enabled) {
            Preference requestNotificationPermissionPref = findPreference("KEY_REQUEST_PERMISSION_TO_POST_NOTIFICATIONS");
            if (requestNotificationPermissionPref != null) {
                PreferenceScreen playPrefScreen = getPreferenceScreen();
                playPrefScreen.removePreference(requestNotificationPermissionPref);
            }
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		updatePreferences();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		getPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePreferences();

		// Alarms reload only for the reminder switch or time; a language change only refreshes
		// summaries.
		if ("KEY_REMIND_ME"
				.equals(key) || "KEY_REMIND_ME_TIME".equals(key)) {
			AlarmLoader.load(this);
        }
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A tap on the reminder row opens the time picker, whose listener also enables the
        // reminder; every click is reported as handled.
        if (preference.getKey().equals("KEY_REMIND_ME")) {
            showTimePicker();
        }
		if (preference.getKey().equals("KEY_CONTENT_LANGUAGE")) {
			BaseHome.selectLanguage(this);
		}
		if (preference.getKey().equals("KEY_GET_PRO")) {
			// Opens the pro app link through AppLinks.
			AppLinks.openAppLink(this, AppLinks.getAppLink(1, AppLinks.LINK_PRO));
		}
		return true;
	}
}
