package driver.insoftdev.androiddriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "driver.insoftdev.androiddriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app248";
  public static final int VERSION_CODE = 611;
  public static final String VERSION_NAME = "6.06.04";
}
