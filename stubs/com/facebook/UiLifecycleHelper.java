/*
 * Stand-in for the Facebook SDK 3.x (com.facebook); not the real library. UiLifecycleHelper:
 * keeps the share call handed to trackPendingDialogCall and, on the next activity result,
 * reports it to the caller's callback as an error, since nothing was shared. There is no
 * session, so the lifecycle calls have nothing to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public final class UiLifecycleHelper {

	private FacebookDialog.PendingCall mPendingCall;

	/** statusCallback: the session callback; this build has no Facebook login, the app passes null. */
	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		mPendingCall = null;
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		mPendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (mPendingCall == null || callback == null) {
			return;
		}
		FacebookDialog.PendingCall call = mPendingCall;
		mPendingCall = null;
		callback.onError(call, new Exception("Facebook sharing is not available in this build"), new Bundle());
	}
}
