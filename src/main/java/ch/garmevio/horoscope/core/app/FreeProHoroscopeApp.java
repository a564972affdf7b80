package ch.garmevio.horoscope.core.app;

import android.app.Activity;

import ch.garmevio.horoscope.free.DetailsFree;
import ch.garmevio.horoscope.free.HomeFree;

/**
 * Points the home and details screens at HomeFree and DetailsFree and leaves the remaining
 * abstract members to subclasses.
 */
public abstract class FreeProHoroscopeApp extends BaseHoroscopeApp {

	@Override
	public Class<? extends Activity> getHomeClass() { return HomeFree.class; }

	@Override
	public Class<? extends Activity> getDetailsClass() { return DetailsFree.class; }
}
