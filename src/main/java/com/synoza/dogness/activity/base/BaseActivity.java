/*
 * Base class for swipe-back screens. onCreate(Bundle) runs the subclass's onCreate() to set the
 * layout, registers the activity with SysApplication, injects the annotated views, enables
 * left-edge swiping with a transparent scrim, and then calls initData(). Injected views are
 * therefore usable in initData() but not in onCreate(). It also drops touch-downs that DateUtil
 * reports as fast clicks, forwards permission results to PermissionHelper, and lets SysApplication
 * consume key presses.
 */
package com.synoza.dogness.activity.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.synoza.dogness.SysApplication;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.PermissionHelper;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.tsz.afinal.FinalActivity;

public abstract class BaseActivity extends SwipeBackActivity {

	protected abstract void onCreate();

	protected abstract void initData();

	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onCreate();
		SysApplication.addActivity(this);
		// This must come after onCreate() has set the content view, because injection looks up
		// views by id in that layout.
		FinalActivity.initInjectedView(this);
		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		swipeBackLayout.setScrimColor(Color.TRANSPARENT);
		initData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming the down event when isFastClick is true keeps the rest of that gesture from
		// reaching the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& DateUtil.isFastClick()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.removeActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.forActivity(this).onRequestPermissionsResult(this,
				requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SysApplication.handleVolumeKey(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
