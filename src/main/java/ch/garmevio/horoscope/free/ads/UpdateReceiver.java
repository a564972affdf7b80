package ch.garmevio.horoscope.free.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Resets the "ad shown in new session" flag when a broadcast is received.
 *
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Clearing the flag allows an ad to show again in the next session. apply() writes in the
        // background, so onReceive does not wait for disk.
        PreferenceManager.getDefaultSharedPreferences( context ).edit()
                .putBoolean( "AdShownInNewSession", false )
                .apply();
    }

}
