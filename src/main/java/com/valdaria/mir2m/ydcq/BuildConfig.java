package com.valdaria.mir2m.ydcq;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdaria.mir2m.ydcq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.0.1";
  public static final Boolean isLive = true;
}
