package com.sollario.mustachetest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sollario.droid.foodandtravel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pstemplates";
  public static final int VERSION_CODE = 80123600;
  public static final String VERSION_NAME = "6";
  // Fields from default config.
  public static final String GitBranch = "BuildServer";
  public static final String GitHash = "81227786";
}
