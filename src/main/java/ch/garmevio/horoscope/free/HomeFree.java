package ch.garmevio.horoscope.free;

import android.os.Bundle;

import ch.garmevio.common.ads.AdBox;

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
        // This screen never reports a refresh as due.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The ad box is set up without checking whether ads are enabled.
        initAdBox(findViewById(R.id.mAdBoxLayoutRootView));
    }
}
