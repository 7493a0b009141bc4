/*
 * Shows a non-cancelable AlertDialog with a message and either a progress bar or a frame-by-frame
 * pet animation. Each showLoading call shows the dialog, then inflates a fresh layout and sets it
 * as the content; setMessage later updates the text view from the most recent inflation.
 * dismissLoading nulls the dialog, so after it has run once, showLoading on this instance does
 * nothing.
 */
package com.synoza.dogness.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoza.dogness.R;

public class LoadingDialog {

	private Dialog dialog = null;
	private Context context = null;
	private LinearLayout loadingLayout = null;
	private TextView messageView = null;
	private ProgressBar progressBar;
	private ImageView loadingImage;
	private AnimationDrawable animationDrawable;

	public LoadingDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	public void showLoading(int resId) {
		showLoading(resId, false);
	}

	public void showLoading(String msg) {
		showLoading(msg, false);
	}

	public void showLoading(int resId, boolean isPetLoading) {
		// The resource id is turned into a string here, so all overloads end in the String
		// version.
		showLoading(context.getResources().getString(resId), isPetLoading);
	}

	public void showLoading(String msg, boolean isPetLoading) {
		if (dialog != null) {

			// The dialog is shown before setContentView, because showing an AlertDialog installs
			// its own content, which the inflated layout then replaces.
			dialog.show();

			View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
			messageView = (TextView) view.findViewById(R.id.tv_progressbar_message);
			messageView.setText(msg);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			loadingLayout = (LinearLayout) view.findViewById(R.id.linear_loading);
			// Pet mode hides the spinner with INVISIBLE, so it keeps its space, and starts the
			// animation_loading frames; otherwise the layout gets the half_transparent background.
			if (isPetLoading) {
				progressBar.setVisibility(View.INVISIBLE);
				loadingImage = (ImageView) view.findViewById(R.id.img_loading);
				loadingImage.setBackgroundResource(R.drawable.animation_loading);
				loadingImage.setVisibility(View.VISIBLE);
				animationDrawable = (AnimationDrawable) loadingImage.getBackground();
				animationDrawable.start();

			} else {

				loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.half_transparent));
			}

			dialog.setContentView(view);
		}
	}

	public void setMessage(int resId) {
		// Before the first showLoading there is no message view, so the call is ignored.
		if (messageView != null) {
			messageView.setText(resId);
		}
	}

	public void setMessage(String msg) {
		if (messageView != null) {
			messageView.setText(msg);
		}
	}

	public void dismissLoading() {
		// The dialog is dismissed and nulled only while it is showing; a dialog that was never
		// shown stays usable.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void setCancelable(boolean flag) {
		// This overrides the non-cancelable default set in the constructor.
		dialog.setCancelable(flag);
	}
}
