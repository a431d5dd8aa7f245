package com.dravonor.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.iegexpo.sig";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sig";
    public static final int VERSION_CODE = 1030200;
    public static final String VERSION_NAME = "1.3.2";
}
