/*
 * Schedules a daily repeating reminder alarm when the reminder setting is on, and cancels it when
 * the setting is off.
 */
package ch.garmevio.horoscope.core.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import ch.garmevio.horoscope.core.Settings;

import java.util.GregorianCalendar;

public class AlarmLoader {

    public static void load(Context ctx) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // The same receiver intent and request code 0 give the same PendingIntent identity on
        // every call, so a new setRepeating replaces the earlier alarm and cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE);

        if (Settings.isRemindMeEnabled(ctx)) {
            // Only the hour and minute of the stored time are used, read in UTC, and they are then
            // applied as local wall-clock time to today's date.
            Time usr_time = new Time("UTC");
            usr_time.set(Settings.getRemindMeTime(ctx));
            GregorianCalendar today_afternoon = new GregorianCalendar();
            today_afternoon.set(GregorianCalendar.HOUR_OF_DAY, usr_time.hour);
            today_afternoon.set(GregorianCalendar.MINUTE, usr_time.minute);
            today_afternoon.set(GregorianCalendar.SECOND, 0);
            today_afternoon.set(GregorianCalendar.MILLISECOND, 0);

            GregorianCalendar now = new GregorianCalendar();

            GregorianCalendar next_afternoon = (GregorianCalendar) today_afternoon.clone();
            // If that time has already passed today, the first trigger moves to tomorrow. For
            // example, at 18:30 with a 17:00 reminder, it fires tomorrow at 17:00.
            if (now.after(next_afternoon))
                next_afternoon.add(GregorianCalendar.DAY_OF_MONTH, 1);

            // RTC does not wake a sleeping device; the alarm then repeats every day after the
            // first trigger.
            am.setRepeating(AlarmManager.RTC, next_afternoon.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        } else am.cancel(sender);
    }

}
