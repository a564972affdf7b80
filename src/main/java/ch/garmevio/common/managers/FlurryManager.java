package ch.garmevio.common.managers;

import android.content.Context;
import android.util.Log;

/**
 * Usage sessions and events. The analytics service is not part of this build: each goes to the
 * device log.
 */
public class FlurryManager {

	private static final String TAG = "Flurry";

	public static void startSession(Context context, int app) {
		Log.i(TAG, "start session of app " + app + " in " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.i(TAG, "end session in " + context.getClass().getSimpleName());
	}

	public static void event(String name) {
		Log.i(TAG, name);
	}
}
