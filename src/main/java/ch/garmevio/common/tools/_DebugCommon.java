package ch.garmevio.common.tools;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Debug switches of the common code; all off in a release build.
 */
public class _DebugCommon {

	public static boolean hasDebugFlags() {
		// No debug switch is on in a release build.
		return false;
	}

	/**
	 * Reminds the tester that a debug switch is on.
	 */
	public static void showDebugAlert(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Debug flags are on").setPositiveButton(android.R.string.ok, null).show();
	}
}
