package ch.garmevio.horoscope.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ch.garmevio.horoscope.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleFree";
  public static final int VERSION_CODE = 15201;
  public static final String VERSION_NAME = "1.52.01";
  // Fields from product flavor: google
  public static final String FLAVOR_store = "google";
  // Fields from product flavor: free
  public static final String FLAVOR_purchase = "free";
}
