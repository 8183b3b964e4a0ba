package com.obtato.mjxy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.originmood.mjxy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "1.0.27Mini";
  public static final int VERSION_CODE = 200027;
  public static final String VERSION_NAME = "1.0.27";
  // Field from product flavor: mini
  public static final String FLAVOR_assets = "mini";
  // Field from product flavor: 1.0.27
  public static final String FLAVOR_version = "1.0.27";
}
