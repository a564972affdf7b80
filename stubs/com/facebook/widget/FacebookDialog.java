/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget); not the real library. FacebookDialog:
 * shares nothing. No Facebook app answers in this build, so canPresentShareDialog is false;
 * present() logs what it was handed, and UiLifecycleHelper reports the tracked call as an error.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FacebookDialog {

	private static final String TAG = "FacebookStandIn";

	private final String mLink;
	private final String mName;
	private final String mDescription;
	private final String mPicture;

	private FacebookDialog(ShareDialogBuilder builder) {
		mLink = builder.mLink;
		mName = builder.mName;
		mDescription = builder.mDescription;
		mPicture = builder.mPicture;
	}

	/** False: no Facebook app can present the dialog in this build. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	/** Returns the call to hand to UiLifecycleHelper.trackPendingDialogCall. */
	public PendingCall present() {
		Log.i(TAG, "FacebookDialog.present(link=" + mLink + ", name=" + mName + ", description="
				+ mDescription + ", picture=" + mPicture + "): not shared");
		return new PendingCall();
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	/** A share started by present(), answered through Callback. */
	public static final class PendingCall {
	}

	public interface Callback {

		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static final class ShareDialogBuilder {

		private String mLink;
		private String mName;
		private String mDescription;
		private String mPicture;

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			mLink = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			mName = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			mPicture = picture;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(this);
		}
	}
}
