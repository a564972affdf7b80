/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * AdListener: the callbacks the app overrides. Ads never load in this build, so AdView and
 * InterstitialAd only ever report "no fill" (code 3) here, on the main thread.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

	private static final int ERROR_CODE_NO_FILL = 3;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void onAdLoaded() {
	}

	/** Older form of the failure callback, given the error code alone. */
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}

	public void onAdOpened() {
	}

	/**
	 * Posts "no fill" to both failure callbacks of listener on the main looper; a null listener
	 * hears nothing.
	 */
	static void postNoFill(final AdListener listener) {
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
			}
		});
	}
}
