/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * AdView: an empty banner view for layouts. No ad ever loads: loadAd logs what it was handed
 * and reports "no fill" to the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private static final String TAG = "AdsStandIn";

	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "AdView " + mAdUnitId + " (" + mAdSize + ") asked to load " + request + ": no fill");
		AdListener.postNoFill(mAdListener);
	}

	/** Nothing shows, so there is nothing to pause or resume. */
	public void pause() {
	}

	public void resume() {
	}

	/** Drops the listener, so later loads report to no one. */
	public void destroy() {
		mAdListener = null;
	}
}
