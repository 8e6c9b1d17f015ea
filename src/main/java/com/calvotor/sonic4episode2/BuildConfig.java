package com.calvotor.sonic4episode2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calvotor.sonic4episode2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "foxDualCpuJavaclazzIronsourceAds";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "2.7.1";
  public static final String FLAVOR_game = "fox";
  public static final int NO_EX_ITEMS = 0;
  public static final boolean USE_ADS_TEST = Boolean.parseBoolean("false");
  public static final int OBB_VERSION = Integer.parseInt("71");
  public static final int USE_ASSETS = Integer.parseInt("0");
  public static final String FLAVOR_mode = "javaclazz";
  public static final String USE_INTERNAL_DATA = "data.obb";
  public static final int USE_LOCAL_URL_WEBVIEW = Integer.parseInt("0");
  public static final String FLAVOR_cpuArch = "dualCpu";
  public static final String FLAVOR_type = "ironsourceAds";
  public static final boolean NEW_LEGALS = Boolean.parseBoolean("true");
}
