/*
 * Stand-in for the Facebook SDK 4.x (com.facebook); not the real library. CallbackManager: the
 * activity hands it its results. The share dialog answers at once and starts no activity, so no
 * result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns true when the result belonged to a Facebook dialog. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	final class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
