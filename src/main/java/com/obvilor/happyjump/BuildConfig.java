package com.obvilor.happyjump;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvilor.happyjump";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.12.2";
  public static final int VERSION_CODE = 32;
}
