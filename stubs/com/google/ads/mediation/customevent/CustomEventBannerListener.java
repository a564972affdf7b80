/*
 * Stand-in for the Google AdMob mediation SDK (com.google.ads.mediation.customevent); not the
 * real library. CustomEventBannerListener: what a custom banner event reports back to mediation.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onPresentScreen();

	void onLeaveApplication();
}
