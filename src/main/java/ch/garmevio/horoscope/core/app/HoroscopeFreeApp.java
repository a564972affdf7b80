/*
 * Free edition of the app, adding a preference key name.
 */
package ch.garmevio.horoscope.core.app;

public class HoroscopeFreeApp extends HoroscopeApp
{
	public final static String	PREF_AD_SHOWN_IN_NEW_SESSION	= "AdShownInNewSession";
}
