/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads); not the real library.
 * LoadAdError: the code and message of a failed load, handed to AdListener.onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

	private final int mCode;
	private final String mMessage;

	LoadAdError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "LoadAdError{code=" + mCode + ", message=" + mMessage + "}";
	}
}
