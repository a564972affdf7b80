/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * AdRequest: what a load is asked with (here the test devices alone); AdView and InterstitialAd
 * log it.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

	/** The id that marks the emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	private final List<String> mTestDevices;

	private AdRequest(List<String> testDevices) {
		mTestDevices = testDevices;
	}

	@Override
	public String toString() {
		return "AdRequest{testDevices=" + mTestDevices + "}";
	}

	public static final class Builder {

		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(mTestDevices));
		}
	}
}
