package ch.garmevio.common.managers;

import android.content.pm.ApplicationInfo;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Tells a debug build (debuggable, signed with the debug key) from a release build.
 */
public class SignatureManager {

	public static boolean isDebug() {
		return (GarmevioApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
