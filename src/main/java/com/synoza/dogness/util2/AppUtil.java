package com.synoza.dogness.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.TimeZone;

/**
 * Facts about this app, other installed apps and the device.
 */
public class AppUtil {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	public static int getVersion(Context context) {
		return getVersionCode(context);
	}

	/** Version code of the installed package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	/** 1 when the package is installed, else 0. */
	public static int checkInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) == null ? 0 : 1;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getOsName(Context context) {
		return "android";
	}

	/** System name, release and device model, e.g. "android 15 Pixel". */
	public static String getOsInfo(Context context) {
		return "android " + Build.VERSION.RELEASE + " " + Build.MODEL;
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/** Whether the app was built debuggable. */
	public static boolean isDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugEnabled(Context context) {
		return isDebugMode(context);
	}
}
