package ch.garmevio.horoscope;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.horoscope.core.data_loaders.CacheDBHelper;
import ch.garmevio.horoscope.core.data_loaders.CacheDBMan;
import ch.garmevio.horoscope.core.data_loaders.DataManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric installs the app anew for each test but keeps the process-wide singletons: these
 * make them what a fresh install or a new process would have.
 */
public final class AppProcess {

	/** A new process: no days in DataManager's memory, no receivers from earlier screens. */
	public static void restart() {
		ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** A fresh install: a new process, and the cache opened in this test's app. */
	public static void freshInstall(Context app) {
		restart();
		CacheDBHelper helper = new CacheDBHelper(app);
		ReflectionHelpers.setField(CacheDBMan.INSTANCE, "dbOpenHelper", helper);
		ReflectionHelpers.setField(CacheDBMan.INSTANCE, "db", helper.getWritableDatabase());
	}
}
