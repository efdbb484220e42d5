package com.norvario.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.norvario.core";

  public static final String BUILD_TYPE = "release";

  public static final String FEATURES_VERSION_NAME = "2.8.2";
}
