package org.bribevik.android_3d_model_engine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String LIBRARY_PACKAGE_NAME = "org.bribevik.android_3d_model_engine";

  public static final String BUILD_TYPE = "debug";
}
