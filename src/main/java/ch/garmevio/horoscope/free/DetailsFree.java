/*
 * A details screen variant that adds an ad box and reloads its content when a local broadcast with
 * action ch.garmevio.horoscope.content_updated arrives. The receiver is registered in onResume and
 * unregistered in onPause, both only when ads are enabled, so updates are heard only while the
 * screen is resumed. isRefreshDue compares the time since the app's last update with the shared
 * update interval.
 */
package ch.garmevio.horoscope.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.ads.AdBox;

import ch.garmevio.horoscope.core.DetailsAds;

import ch.garmevio.common.activities.SMTBaseActivity;

import ch.garmevio.common.app.GarmevioApp;

public class DetailsFree extends DetailsAds {

    /**
     * Listens in on a broadcast about updated content,
     * and then refreshes the content
     */
    private final BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent intent) {
            refreshContent();
        }
    };

    @Override
    public AdBox getAdBox()
    {
        return findViewById(R.id.mAdBox);
    }

    @Override
    protected boolean isRefreshDue()
    {
        // Strictly greater: if the elapsed time since the last update equals UPDATE_INTERVAL
        // exactly, no refresh is due yet.
        return System.currentTimeMillis() - GarmevioApp.getAppContext().getLastUpdateTime() > SMTBaseActivity.UPDATE_INTERVAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (GarmevioApp.getAppContext().adsEnabled())
            initAdBox(findViewById(R.id.mAdBoxLayoutRootView));
    }

    @Override
    protected void onPause()
    {
        // Guarded by the same adsEnabled check as onResume, so an unregister pairs with the
        // register made there.
        super.onPause();
        // Stop receiving broadcast
        if (GarmevioApp.getAppContext().adsEnabled())
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentUpdateReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Receive broadcast
        if (GarmevioApp.getAppContext().adsEnabled())
            LocalBroadcastManager.getInstance(this).registerReceiver(
                contentUpdateReceiver, new IntentFilter("ch.garmevio.horoscope.content_updated"));
    }
}
