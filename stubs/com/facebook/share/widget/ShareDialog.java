/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.share.widget); not the real library.
 * ShareDialog: shares nothing. show() logs what it was handed and answers at once through the
 * registered callback with onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	private static final String TAG = "FacebookStandIn";

	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
	}

	/**
	 * True: show() always answers, through the registered callback.
	 */
	public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	public void show(ShareLinkContent content) {
		Log.i(TAG, "ShareDialog.show(" + content + "): not shared");
		if (mCallback != null) {
			mCallback.onError(new FacebookException("Facebook sharing is not available in this build"));
		}
	}
}
