package com.synoza.dogness.util2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.synoza.dogness.dto.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and tells the Permission whether all were granted: at once when
 * they already are, else when the result comes to onRequestPermissionsResult.
 */
public class PermissionHelper {
	private static final int REQUEST_CODE = 0x50;
	private static Permission pending;

	private Activity activity;
	private Fragment fragment;
	private Permission permission;

	private PermissionHelper(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public static PermissionHelper forActivity(Activity activity) {
		return new PermissionHelper(activity, null);
	}

	public static PermissionHelper forFragment(Fragment fragment) {
		return new PermissionHelper(fragment.getActivity(), fragment);
	}

	public PermissionHelper setPermission(Permission permission) {
		this.permission = permission;
		return this;
	}

	/** isActivity false asks through the fragment given to forFragment, if any. */
	public void requestPermissions(Activity activity, boolean isActivity) {
		List<String> missing = new ArrayList<String>();
		for (String p : permission.getPermission()) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			permission.onApplyResult(true);
			return;
		}
		pending = permission;
		String[] asked = missing.toArray(new String[missing.size()]);
		if (!isActivity && fragment != null) {
			fragment.requestPermissions(asked, REQUEST_CODE);
		} else {
			ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// a fragment's request arrives at its activity with the fragment index in the high bits
		if ((requestCode & 0xffff) != REQUEST_CODE || pending == null) {
			return;
		}
		Permission p = pending;
		pending = null;
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		p.onApplyResult(granted);
	}
}
