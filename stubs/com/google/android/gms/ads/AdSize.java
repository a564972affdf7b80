/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * AdSize: a banner's width and height in dp, which AdView keeps and logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * A banner of the given width (dp) for the current orientation; its height is 15% of the
	 * screen height, kept between 50 and 90 dp.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenHeight = Math.round(metrics.heightPixels / metrics.density);
		int height = Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f)));
		return new AdSize(width, height);
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
