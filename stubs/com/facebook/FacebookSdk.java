/*
 * Stand-in for the Facebook SDK 4.x (com.facebook); not the real library. FacebookSdk: there is
 * nothing to set up, since sharing is not available in this build; sdkInitialize only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private static final String TAG = "FacebookStandIn";

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
		Log.i(TAG, "sdkInitialize(" + applicationContext.getPackageName() + "): sharing is not available in this build");
	}
}
