/*
 * Compile-time build identifiers for a release build, with the debug and logEnabled switches both
 * false.
 */
package com.synoza.dogness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildInfo {
  public static final boolean debug = false;
  public static final String applicationId = "com.synoza.dogness";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 37;
  public static final String versionName = "1.2.4.7";

  public static final boolean logEnabled = false;
}
