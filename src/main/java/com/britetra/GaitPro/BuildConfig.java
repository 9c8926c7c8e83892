package com.britetra.GaitPro;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.britetra.GaitPro";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.1";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
