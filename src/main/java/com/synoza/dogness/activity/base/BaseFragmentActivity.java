/*
 * Base class for fragment-hosting screens. It registers each instance with SysApplication on
 * create and removes it on destroy, and forwards permission results to PermissionHelper after the
 * framework's own handling. Key presses go to SysApplication first.
 */
package com.synoza.dogness.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.util2.PermissionHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with removeActivity in onDestroy, so every created instance is
		// also unregistered.
		SysApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.removeActivity(this);
	}

	private void setupStatusBar() {
		// 创建状态栏的管理实例
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		mTintManager.setStatusBarTintEnabled(true);

		// 设置状态栏的颜色
		mTintManager.setStatusBarTintDrawable(getResources().getDrawable(
				R.color.title_bar_bg));
		// Android 4.4以上透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The framework's dispatch to fragments runs first, and then the helper for this activity
		// receives the same arguments.
		PermissionHelper.forActivity(this).onRequestPermissionsResult(this,
				requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When handleVolumeKey returns true, the key is consumed and FragmentActivity never sees
		// it.
		if (SysApplication.handleVolumeKey(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
