package ch.garmevio.common.managers;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting. The crash service is not part of this build: the registration goes to the
 * device log.
 */
public class HockeyAppManager {

	public static void registerCrashManager(Context context, int app) {
		Log.i("HockeyApp", "crash reports of app " + app + " from " + context.getClass().getSimpleName());
	}
}
