/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * InterstitialAd: never loads. loadAd logs what it was handed and reports "no fill" to the
 * listener; show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	private static final String TAG = "AdsStandIn";

	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "InterstitialAd " + mAdUnitId + " asked to load " + request + ": no fill");
		AdListener.postNoFill(mAdListener);
	}

	public void show() {
		Log.i(TAG, "InterstitialAd " + mAdUnitId + " has not loaded; nothing to show");
	}
}
