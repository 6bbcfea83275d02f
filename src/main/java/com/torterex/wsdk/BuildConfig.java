package com.torterex.wsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torterex.wsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sdkDistribution";
    public static final int VERSION_CODE = 1200;
    public static final String VERSION_NAME = "0.11.0.1200";
    public static final boolean FEATURE_ENABLED_SETTINGS_CACHE = true;
    public static final boolean IS_MOCK = false;
}
