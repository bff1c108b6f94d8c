package com.rallerel.pay.softpay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rallerel.pay.softpay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "18.3.5";
}
