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
 * Two-button confirm dialog (cancel on the left, confirm on the right). Either button closes the
 * dialog, then tells the listener.
 */
public class ConfirmDialog2 implements View.OnClickListener {

	public interface ConfirmDialogListener {
		void onConfirm(View v);

		void onCancel(View v);
	}

	private Context context;
	private Dialog dialog;
	private ConfirmDialogListener listener;
	/** Colour resource id for the confirm button text; 0 keeps the layout's colour. */
	private int confirmColor = 0;

	public ConfirmDialog2(Context context, ConfirmDialogListener listener) {
		this.context = context;
		this.listener = listener;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	public void setConfirmColor(int colorRes) {
		confirmColor = colorRes;
	}

	public void show(String title, String info, String cancelStr, String okStr) {
		// show() comes before setContentView, since AlertDialog installs its own layout when shown.
		dialog.show();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_confirm, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		TextView infoTv = (TextView) view.findViewById(R.id.tv_info);
		if (!TextUtils.isEmpty(info)) {
			infoTv.setVisibility(View.VISIBLE);
		}
		infoTv.setText(info);
		Button left = (Button) view.findViewById(R.id.btn_left);
		Button right = (Button) view.findViewById(R.id.btn_right);
		left.setText(cancelStr);
		right.setText(okStr);
		if (confirmColor != 0) {
			right.setTextColor(context.getResources().getColor(confirmColor));
		}
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		dialog.setContentView(view);
	}

	public void showDialog(String title, String info, String cancelStr, String okStr) {
		show(title, info, cancelStr, okStr);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.btn_right) {
			listener.onConfirm(v);
		} else {
			listener.onCancel(v);
		}
	}
}
