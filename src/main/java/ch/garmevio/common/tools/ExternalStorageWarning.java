package ch.garmevio.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;

import ch.garmevio.common.R;

/**
 * Widgets and reminders do not work from external storage: tells the user when the app is there.
 */
public class ExternalStorageWarning {

	public static void checkAndWarn(Activity activity) {
		if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			new AlertDialog.Builder(activity).setMessage(R.string.external_storage_warning)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
