/* Stand-in for AndroidPicker's ConfirmPopup (not served): a bottom dialog made of a header (cancel,
 * title, submit), a line, the subclass's centre view and an optional footer. */
package cn.qqtheme.framework.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.ConvertUtils;

public abstract class ConfirmPopup<V extends View> {

	protected Activity activity;
	protected int topBackgroundColor = Color.WHITE;
	protected int topLineColor = 0xFFDDDDDD;
	protected boolean topLineVisible = true;
	protected boolean cancelVisible = true;
	protected CharSequence titleText = "";
	protected CharSequence cancelText = "Cancel";
	protected CharSequence submitText = "OK";
	private Dialog dialog;

	public ConfirmPopup(Activity activity) {
		this.activity = activity;
	}

	public void setTopLineVisible(boolean topLineVisible) {
		this.topLineVisible = topLineVisible;
	}

	public void setTopLineColor(int topLineColor) {
		this.topLineColor = topLineColor;
	}

	protected View makeHeaderView() {
		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setBackgroundColor(topBackgroundColor);
		Button cancel = new Button(activity);
		cancel.setText(cancelText);
		cancel.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onCancel();
			}
		});
		header.addView(cancel);
		TextView title = new TextView(activity);
		title.setText(titleText);
		title.setGravity(Gravity.CENTER);
		header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button submit = new Button(activity);
		submit.setText(submitText);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onSubmit();
			}
		});
		header.addView(submit);
		return header;
	}

	protected abstract V makeCenterView();

	protected View makeFooterView() {
		return null;
	}

	protected void onSubmit() {
	}

	protected void onCancel() {
	}

	public void show() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		View header = makeHeaderView();
		if (header != null) {
			root.addView(header);
		}
		if (topLineVisible) {
			View line = new View(activity);
			line.setBackgroundColor(topLineColor);
			root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, 1)));
		}
		root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View footer = makeFooterView();
		if (footer != null) {
			root.addView(footer);
		}
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
