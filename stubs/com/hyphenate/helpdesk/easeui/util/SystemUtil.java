/* Stand-in for the Hyphenate helpdesk UI kit's SystemUtil: names the phone's system
 * ("sys_miui" on Xiaomi phones, else "sys_other"). */
package com.hyphenate.helpdesk.easeui.util;

import android.os.Build;

public class SystemUtil {

	public static String getSystem() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? "sys_miui" : "sys_other";
	}
}
