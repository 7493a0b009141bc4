/*
 * Builds the AlertDialog once in the constructor, then fills it on every show call with a freshly
 * inflated one-button layout. Each public show overload funnels into the private four-argument
 * show. The cancelable variant first sets back-key and outside-touch cancelling together, and that
 * setting stays in force for later shows of the same instance. Several calls reuse one dialog
 * object, so only one message is visible at a time.
 */
package com.synoza.dogness.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoza.dogness.R;

/**
 * One-button message dialog. Without a listener the button just closes it; with one, the
 * listener replaces that and must call dismissDialog itself.
 */
public class ConfirmDialog3 {

	private Context context;
	private Dialog dialog;

	public ConfirmDialog3(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	/**
	 * Both flags are always set together here and in the constructor, so back-key and
	 * outside-touch cancelling never differ.
	 */
	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
		dialog.setCanceledOnTouchOutside(flag);
	}

	public void setDialogCancelable(boolean flag) {
		setCancelable(flag);
	}

	public void show(String title, String info, String btnStr) {
		show(title, info, btnStr, null);
	}

	public void show(String title, String info, String btnStr, boolean cancelable, View.OnClickListener listener) {
		setCancelable(cancelable);
		show(title, info, btnStr, listener);
	}

	public void showDialog(String title, String info, String btnStr, boolean cancelable, View.OnClickListener listener) {
		show(title, info, btnStr, cancelable, listener);
	}

	private void show(String title, String info, String btnStr, View.OnClickListener listener) {
		dialog.show();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_confirm_one_btn, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		TextView infoTv = (TextView) view.findViewById(R.id.tv_info);
		// The info view is shown only for non-empty text; empty or null info leaves whatever
		// visibility the layout gives it.
		if (!TextUtils.isEmpty(info)) {
			infoTv.setVisibility(View.VISIBLE);
		}
		infoTv.setText(info);
		Button btn = (Button) view.findViewById(R.id.btn_right);
		btn.setText(btnStr);
		if (listener != null) {
			btn.setOnClickListener(listener);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}
		dialog.setContentView(view);
	}

	/**
	 * The isShowing check turns a call made before show, or a repeated call, into a no-op.
	 */
	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
