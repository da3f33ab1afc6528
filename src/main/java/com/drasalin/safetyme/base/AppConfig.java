package com.drasalin.safetyme.base;

/**
 * Fixed build values: release, version 2.5, code 20.
 */
public final class AppConfig {
  public static final String APPLICATION_ID = "com.drasalin.safetyme";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.5";
  public static final boolean DEBUG = false;
  /** How long a login stays valid, in milliseconds: 7 days. */
  public static final long cacheExpiry = 7L * 24 * 60 * 60 * 1000;
  /** Position id of the splash ad. */
  public static final String splashPosId = "splash-ad";
}
