/*
 * Converts between dp and px using the display density; the three dp-to-px methods share one
 * rounding rule.
 */
package com.synoza.dogness.util2;

import android.content.Context;

/**
 * dp / px conversion with the screen density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, which gives
		// 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static double pxToDp(Context context, double px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
