package com.qx.wz.deviceadapter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.qx.wz.deviceadapter";
  public static final String BUILD_TYPE = "debug";
}
