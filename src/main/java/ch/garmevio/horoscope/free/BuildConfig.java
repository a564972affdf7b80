package ch.garmevio.horoscope.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
