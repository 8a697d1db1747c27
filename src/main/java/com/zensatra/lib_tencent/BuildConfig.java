package com.zensatra.lib_tencent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zensatra.lib_tencent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bfxtj";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
