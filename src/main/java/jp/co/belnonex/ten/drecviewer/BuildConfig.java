package jp.co.belnonex.ten.drecviewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.belnonex.ten.drecviewer_tyt_16cy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forDRViewerT";
  public static final int VERSION_CODE = 1601;
  public static final String VERSION_NAME = "1.6.0";
}
