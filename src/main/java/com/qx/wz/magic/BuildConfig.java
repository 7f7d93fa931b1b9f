package com.qx.wz.magic;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.qx.wz.magic";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0.M";
    public static final boolean API_ENV = false;
    public static final String BUILD_TIME = "20180717-151659";
    public static final String LATEST_COMMIT_ID = "24cfefa23b6d143bcca96f9fd87341bce8345fca";
    public static final String ic = "UBLOX";
    public static final String module = "MC120M";

}
