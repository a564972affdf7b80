/*
 * Adds interstitial ads to the details screen when the app has ads enabled. onCreate hands the ad
 * container to the base class. A listener then records in the default shared preferences that an
 * interstitial was shown, and isGoodTimeToDisplayInterstitialForApp reads that flag. While the
 * screen is resumed, a local broadcast receiver starts the interstitial timer each time the
 * content-updated action arrives.
 */
package ch.garmevio.horoscope.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.app.GarmevioApp;

public class DetailsAds extends BaseDetails {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Interstitial ads
        if ( GarmevioApp.getAppContext().adsEnabled() ) {
			setForAdMediationViewGroup(findViewById(R.id.mForAdMediation));
			setShowingInterstitialsListener(new SMTBaseAdsActivity.ShowingInterstitialsListener() {
				@Override
				public void onShowingInterstitial() {
					// apply writes the flag asynchronously, so storing it does not block the UI
					// thread as the ad appears.
					PreferenceManager.getDefaultSharedPreferences(DetailsAds.this).
							edit().
							putBoolean("AdShownInNewSession", true).
							apply();
				}
			});
        }
	}

	/**
	 * The flag defaults to false when absent, so this answers true until an interstitial has been
	 * recorded as shown, and false while the flag stays set.
	 */
	protected boolean isGoodTimeToDisplayInterstitialForApp() {
		return !PreferenceManager.getDefaultSharedPreferences(this).
			getBoolean("AdShownInNewSession", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        if ( GarmevioApp.getAppContext().adsEnabled() ) {
			// The receiver is registered here and removed in onPause under the same ads check,
			// tying it to the resumed state.
			LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateBroadcastReceiver,
					new IntentFilter("ch.garmevio.horoscope.content_updated"));
        }
	}

	@Override
	protected void onPause() {
        super.onPause();
        if ( GarmevioApp.getAppContext().adsEnabled() )
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateBroadcastReceiver);
	}

    private BroadcastReceiver mUpdateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each content-updated broadcast starts the base class's interstitial timer.
			startInterstitialTimer();
		}
		
    };

}
