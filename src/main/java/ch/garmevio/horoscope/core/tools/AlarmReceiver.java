/*
 * Broadcast receiver started by the reminder alarm. It posts a notification that opens the app's
 * home activity, and any failure while building or posting it is swallowed.
 */
package ch.garmevio.horoscope.core.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.horoscope.core.BaseHome;
import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.app.HoroscopeApp;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Notification IDs for the free and pro builds; posting again with the same ID replaces the
     * earlier reminder instead of stacking a new one.
     */
    public static final int NOTIFICATION_FREE = 1;
    public static final int NOTIFICATION_PRO = 2;
    private static final String CHANNEL_ID = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception means no notification is shown, but the receiver itself does not crash.
        try {
            showNotificationIcon(context);
        } catch (Exception ex) {
        }
    }

    private void showNotificationIcon(Context ctx) {
        String app_name = BaseHome.getAppName();
        String read_daily = ctx.getString(R.string.read_daily);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification shows only on a channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            nm.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID, read_daily, NotificationManager.IMPORTANCE_DEFAULT));

        // The home activity class comes from the application object, which is cast to
        // HoroscopeApp, so the tap target follows the running app.
        Intent intent = new Intent(ctx, ((HoroscopeApp) GarmevioApp.getAppContext()).getHomeClass());
        // FLAG_UPDATE_CURRENT with the fixed request code 1001 reuses one PendingIntent and
        // refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and above, sound and vibration follow the channel's settings. The defaults set
        // here matter only on older versions. Auto-cancel removes the notification when it is
        // tapped.
        android.app.Notification n = new NotificationCompat.Builder(GarmevioApp.getAppContext(), CHANNEL_ID)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(app_name + ": " + read_daily)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentText(read_daily)
                .setContentTitle(app_name)
                .setContentIntent(pi)
                .build();

        // The ID depends on whether the running app is the pro one.
        nm.notify(GarmevioApp.isPro() ? NOTIFICATION_PRO : NOTIFICATION_FREE, n);
    }
}
