/*
 * Static put and get helpers for one private preferences file, "dogchain_shareferences". Every put
 * commits synchronously and returns whether the commit succeeded. Every get has an overload with a
 * fixed default, and doubles are stored as their string form.
 */
package com.synoza.dogness.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享参数存储读取<br>
 */
public class SharedPrefUtil {
	// ////////////////////String//////////////////////////
	public static boolean putString(Context mContext, String key,
			String string_values) {
		// Every method here opens the same file by this literal name, so changing it in one place
		// would split the data.
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, string_values);
		// commit writes to disk before returning, so it blocks the calling thread, and it returns
		// true only if the write succeeded.
		return editor.commit();
	}

	public static String getString(Context mContext, String key) {
		// A missing key gives null.
		return getString(mContext, key, null);
	}

	public static String getString(Context mContext, String key,
			String defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	// ////////////////////int//////////////////////////
	public static boolean putInt(Context mContext, String key, int int_values) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, int_values);
		return editor.commit();
	}

	public static int getInt(Context mContext, String key) {
		// The default is -1, so a stored -1 looks the same as a missing key.
		return getInt(mContext, key, -1);
	}

	public static int getInt(Context mContext, String key, int defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	// ////////////////////Long//////////////////////////
	public static boolean putLong(Context mContext, String key, long long_values) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, long_values);
		return editor.commit();
	}

	public static long getLong(Context mContext, String key) {
		// The default is -1L, so a stored -1 looks the same as a missing key.
		return getLong(mContext, key, -1L);
	}

	public static long getLong(Context mContext, String key, long defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}

	// ////////////////////Float//////////////////////////
	public static boolean putFloat(Context mContext, String key,
			float float_values) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, float_values);
		return editor.commit();
	}

	public static float getFloat(Context mContext, String key) {
		// The default is -1.0F, so a stored -1.0 looks the same as a missing key.
		return getFloat(mContext, key, -1.0F);
	}

	public static float getFloat(Context mContext, String key,
			float defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		return settings.getFloat(key, defaultValue);
	}

	// ////////////////////boolean//////////////////////////
	public static boolean putBoolean(Context mContext, String key,
			boolean boolean_values) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, boolean_values);
		return editor.commit();
	}

	public static boolean getBoolean(Context mContext, String key) {
		// A missing key reads as false.
		return getBoolean(mContext, key, false);
	}

	public static boolean getBoolean(Context mContext, String key,
			boolean defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"dogchain_shareferences", Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	// ////////////////////double//////////////////////////
	/**
	 * 由于SharedPreferences不提供对Double的存储和读取， 因此只能先将其转化为String，再转回后存取。
	 */
	public static double getDouble(Context mContext, String key, double nulldf) {
		// A missing key or "" gives nulldf. Any other text is parsed, so "3.5" gives 3.5, and text
		// that is not a number throws NumberFormatException.
		String valueStr = getString(mContext, key);
		return (valueStr == null || valueStr.equals("")) ? nulldf : Double
				.parseDouble(valueStr);
	}

	public static boolean putDouble(Context mContext, String key,
			double double_values) {
		// The value + "" concatenation produces Double.toString text, so 0.1 becomes "0.1" and
		// 1e10 becomes "1.0E10", and parseDouble reads either back. The key holds a String, so
		// getString returns that text and getInt on the same key throws ClassCastException.
		return putString(mContext, key, double_values + "");
	}
}
