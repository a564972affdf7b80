package ch.garmevio.horoscope.core.tools;

/**
 * Debug switches of the horoscope code; all off in a release build.
 */
public class _Debug {

	public static boolean hasDebugFlags() {
		// No debug switch is on in a release build.
		return false;
	}
}
