/* Stand-in for AndroidPicker's DateUtils (not served): two-digit numbers. */
package cn.qqtheme.framework.util;

import java.util.Locale;

public class DateUtils {

	public static String fillZero(int number) {
		return String.format(Locale.US, "%02d", number);
	}
}
