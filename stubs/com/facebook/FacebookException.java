/*
 * Stand-in for the Facebook SDK 4.x (com.facebook); not the real library. FacebookException: the
 * error a share reports through FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
