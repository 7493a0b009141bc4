package com.synoza.dogness.zxing;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device has a camera to scan QR codes with.
 */
public class CameraChecker {

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
