/*
 * Provides the app's feature configuration as an anonymous _AppStore whose resource id is zero.
 */
package ch.garmevio.horoscope.core.app;

import ch.garmevio.common.tools._AppStore;

public class HoroscopeApp extends FreeProHoroscopeApp {
	@Override
	public _AppStore createFeatureConfig() {
		return new _AppStore() {
			@Override
			public int getResourceId() {
				return 0;
			}
		};
	}
}
