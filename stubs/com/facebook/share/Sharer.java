/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.share); not the real library. Sharer: names the
 * result type of a share. No share succeeds in this build, so no Result is ever made.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {

		private Result() {
		}
	}
}
