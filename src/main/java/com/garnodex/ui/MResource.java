package com.garnodex.ui;

import android.content.Context;

import com.garnodex.GarnoDex;

/**
 * Looks the SDK's resources up by name, in the package that GarnoDex names for R, or else in the
 * app's own package. An unknown name gives 0.
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        String packageName = GarnoDex.getInstance().getPackageNameForR();
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return context.getResources().getIdentifier(name, className, packageName);
    }

    public static int getLayoutID(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getStringID(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getResID(Context context, String name) {
        return getIdByName(context, "id", name);
    }
}
