package com.ralvirex.premiumapp3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.cabs";
  public static final String BUILD_TYPE = "beta";
  public static final String FLAVOR = "jenkins";
  public static final int VERSION_CODE = 167051;
  public static final String VERSION_NAME = "34.5.11.12051";
  public static final String AGENT_ID = "33502";
  public static final boolean BETA = false;
  public static final String TOKEN = "";
  public static final String FLEET_ID = "73502";
  public static final String CLIENT_API_APPLICATION_ID = "YOUR_CLIENT_API_APPLICATION_ID";
  public static final String TARGET_HOST = "api-beta.example";
  public static final String TARGET_HOST_2 = "gateway.example";
  public static final String HTTP_SCHEME = "https";
}
