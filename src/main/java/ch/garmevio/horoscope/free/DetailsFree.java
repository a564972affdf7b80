package ch.garmevio.horoscope.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.ads.AdBox;

import horoscope.details.DetailsActivity;

import base.BaseActivity;

import config.AppConfig;

public class DetailsFree extends DetailsActivity {

    /**
     * Listens in on a broadcast about updated content,
     * and then refreshes the content
     */
    private final BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the refresh can touch views.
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
        // Due only when strictly more than UPDATE_INTERVAL milliseconds have passed since the last
        // update time.
        return System.currentTimeMillis() - AppConfig.getInstance().getLastUpdateTime() > BaseActivity.UPDATE_INTERVAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (AppConfig.getInstance().isAdsEnabled())
            initAdBox(findViewById(R.id.mAdBoxLayoutRootView));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stop receiving broadcast
        if (AppConfig.getInstance().isAdsEnabled())
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentUpdateReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Receive broadcast
        if (AppConfig.getInstance().isAdsEnabled())
            LocalBroadcastManager.getInstance(this).registerReceiver(
                contentUpdateReceiver, new IntentFilter("ch.garmevio.horoscope.content_updated"));
    }
}
