/* Stand-in for AndroidPicker's ConvertUtils (not served): dp to px. */
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {

	public static int toPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
