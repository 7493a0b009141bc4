/*
 * Shows a full-screen popup of share targets and reports the chosen ShareSDK platform name to the
 * subclass's onShareSelected. Any target click dismisses the popup before dispatching, cancel only
 * dismisses, and a touch reaching the content view also dismisses it.
 */
package com.synoza.dogness.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.synoza.dogness.R;

public abstract class ShareDialog {
	/**
	 * Set by show and cleared by dismiss, so it is non-null only while a popup from this dialog is
	 * showing.
	 */
	public PopupWindow popup;
	ItemClickListener itemListener = new ItemClickListener();

	/**
	 * parentId must name a view in the activity's layout; it anchors the popup at the bottom.
	 */
	public void show(Activity activity, int parentId) {
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_list, null, false);
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置焦点
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.showAtLocation((View) activity.findViewById(parentId), Gravity.BOTTOM, 0, 0);
		// Returns false, leaving the touch unconsumed after dismissing.
		contentView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		contentView.findViewById(R.id.weixinLayout).setOnClickListener(itemListener);
		contentView.findViewById(R.id.qqzoneLayout).setOnClickListener(itemListener);
		contentView.findViewById(R.id.weixinmomLayout).setOnClickListener(itemListener);
		contentView.findViewById(R.id.qqLayout).setOnClickListener(itemListener);
		contentView.findViewById(R.id.cancelLayout).setOnClickListener(itemListener);
	}

	/**
	 * The guard makes repeated calls harmless; the cancel item calls dismiss twice and the second
	 * is a no-op.
	 */
	private void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;

		}
	}

	class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Dismissing first closes the popup before the subclass starts any share work.
			dismiss();
			switch (v.getId()) {
			case R.id.weixinLayout:
				// 微信
				onShareSelected(Wechat.NAME);
				break;
			case R.id.qqzoneLayout:
				// QQ空间
				onShareSelected(QZone.NAME);
				break;
			
			case R.id.weixinmomLayout:
				// 微信朋友圈
				onShareSelected(WechatMoments.NAME);

				break;
			case R.id.qqLayout:
				// QQ
				onShareSelected(QQ.NAME);
				break;
			
			
			case R.id.cancelLayout:
				// 取消
				dismiss();
				break;
			default:
				break;
			}

		}
		
	}

	public abstract void onShareSelected(String platformName);
}
