/*
 * Holds, as string constants, the custom permission names declared for the app's two push
 * integrations.
 */
package com.synoza.dogness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class ManifestPermissions {
  public static final class PushPermissions {
    public static final String mipushReceive = "com.synoza.dogness.permission.MIPUSH_RECEIVE";
    public static final String getuiService = "getui.permission.GetuiService.com.synoza.dogness";
  }
}
