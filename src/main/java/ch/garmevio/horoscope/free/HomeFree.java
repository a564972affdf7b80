/*
 * Home screen variant that finds its ad box by id and sets it up on creation when ads are enabled.
 */
package ch.garmevio.horoscope.free;

import android.os.Bundle;

import ch.garmevio.common.ads.AdBox;
import ch.garmevio.common.app.GarmevioApp;

import ch.garmevio.horoscope.core.HomeAds;

public class HomeFree extends HomeAds {

    @Override
    public AdBox getAdBox()
    {
        return findViewById(R.id.mAdBox);
    }

    @Override
    protected boolean isRefreshDue()
    {
        // The home screen never reports a refresh as due.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (GarmevioApp.getAppContext().adsEnabled())
            initAdBox(findViewById(R.id.mAdBoxLayoutRootView));
    }
}
