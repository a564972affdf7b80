/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads); not the real library.
 * AdSettings: keeps the test device ids it is handed and logs each; no ads are served in this
 * build.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AdSettings {

	private static final String TAG = "AdsStandIn";
	private static final List<String> TEST_DEVICES = new ArrayList<String>();

	private AdSettings() {
	}

	public static synchronized void addTestDevice(String deviceIdHash) {
		if (!TEST_DEVICES.contains(deviceIdHash)) {
			TEST_DEVICES.add(deviceIdHash);
		}
		Log.i(TAG, "AdSettings test devices: " + TEST_DEVICES);
	}
}
