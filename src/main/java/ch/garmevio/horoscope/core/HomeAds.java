package ch.garmevio.horoscope.core;

import android.os.Bundle;

/**
 * Home screen with ad mediation; interstitials are never shown here.
 */
public class HomeAds extends BaseHome {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setForAdMediationViewGroup(findViewById(R.id.mForAdMediation));
    }

    /**
	 * Is it the good time to show an interstitial (single ad full screen)?
	 */
	protected boolean isGoodTimeToDisplayInterstitialForApp() { return false; }

}
