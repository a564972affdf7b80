package ch.garmevio.horoscope;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.horoscope.core.data_loaders.CacheDBHelper;
import ch.garmevio.horoscope.core.data_loaders.CacheDBMan;
import ch.garmevio.horoscope.core.data_loaders.DataManager;
import ch.garmevio.horoscope.core.managers.ErrorHandler;
import ch.garmevio.horoscope.core.managers.HoroscopeManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric installs the app anew for each test but keeps the process-wide singletons: these
 * make them what a fresh install or a new process would have.
 */
public final class AppProcess {

	/** A new process: no days in memory, no receivers from earlier screens. */
	public static void restart() {
		for (Class<?> singleton : new Class<?>[] { DataManager.class, HoroscopeManager.class, ErrorHandler.class, LocalBroadcastManager.class })
			ReflectionHelpers.setStaticField(singleton, "mInstance", null);
	}

	/** A fresh install: a new process, and the caches (new and older) opened in this test's app. */
	public static void freshInstall(Context app) {
		restart();
		CacheDBHelper helper = new CacheDBHelper(app);
		ReflectionHelpers.setField(CacheDBMan.INSTANCE, "dbOpenHelper", helper);
		ReflectionHelpers.setField(CacheDBMan.INSTANCE, "db", helper.getWritableDatabase());
		ch.garmevio.horoscope.core.cache.CacheDBHelper olderHelper = new ch.garmevio.horoscope.core.cache.CacheDBHelper(app);
		ReflectionHelpers.setField(ch.garmevio.horoscope.core.cache.CacheDBMan.INSTANCE, "dbOpenHelper", olderHelper);
		ReflectionHelpers.setField(ch.garmevio.horoscope.core.cache.CacheDBMan.INSTANCE, "db", olderHelper.getWritableDatabase());
	}
}
