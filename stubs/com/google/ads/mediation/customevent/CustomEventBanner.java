/*
 * Stand-in for the Google AdMob mediation SDK (com.google.ads.mediation.customevent); not the
 * real library. CustomEventBanner: the interface an app's custom banner event implements.
 * Mediation never runs in this build, so nothing calls it.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

	/** Asks for a banner; the event answers through listener. */
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra);

	void destroy();
}
