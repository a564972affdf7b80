/*
 * Stand-in for the Facebook SDK 4.x (com.facebook); not the real library. FacebookCallback: how
 * a dialog answers the code that registered it. In this build a share only ever ends in onError.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
