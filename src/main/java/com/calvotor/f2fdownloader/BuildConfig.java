package com.calvotor.f2fdownloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String LIBRARY_PACKAGE_NAME = "com.calvotor.f2fdownloader";
    public final static String BUILD_TYPE = "release";
  /**
   * メインの クラス名を指定してください。
   */
  public static final String MAIN_CLASS_NAME = "com.fenrovio.fox.FoxActivity_Core";

  /*
   * ここから下は Market Downloader を利用する場合の設定です。
   */
  public static final int PATCH_VERSION = 0;

  /**
   * マーケットキーの情報を入力してください。
   */
  public static final String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
  
  /**
   * OBB 拡張ファイルのバージョンを指定してください。
   */
  public static final int OBB_VERSION = 71;

  /**
   * Downloader を利用する場合に true にしてください。
   */
  public static final boolean USE_DOWNLOADER = false;
}
