package ch.garmevio.horoscope.core.app;

import base.BaseHoroscopeApp;

public class HoroscopeApp extends BaseHoroscopeApp {
	@Override
	public features.FeatureConfig createFeatureConfig() {
		// Anonymous feature config whose only override reports resource id 0.
		return new features.FeatureConfig() {
			@Override
			public int getResourceId() {
				return 0;
			}
		};
	}
}
