package ch.garmevio.common.managers;

import android.util.Log;

/**
 * Analytics events. The analytics service is not part of this build: each event goes to the
 * device log.
 */
public class AnalyticsManager {

	private static final String TAG = "Analytics";

	public static void sendEvent(String category, String action) {
		Log.i(TAG, category + " / " + action);
	}

	public static void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, category + " / " + action + " / " + label + " / " + value);
	}
}
