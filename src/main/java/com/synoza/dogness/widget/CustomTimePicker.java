/*
 * Gives the TimePicker from this package the same header and footer as the option picker: a
 * centred title over the wheels, with Cancel on the left and OK on the right. The labels come from
 * string resources at 16sp. The hour and minute wheels come unchanged from
 * TimePicker.makeCenterView. OK dismisses and then calls onSubmit, which TimePicker overrides to
 * pass the last selected hour and minute strings to its OnTimeSubmitListener.
 */
package com.synoza.dogness.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.ConvertUtils;

import com.synoza.dogness.R;

public class CustomTimePicker extends TimePicker {
	
	private String cancelLabel = "";
	private String submitLabel = "";


	/**
	 * Without a mode argument, TimePicker uses MODE_24_HOUR, so the hour wheel lists 00 to 23.
	 */
	public CustomTimePicker(Activity activity) {
		super(activity);
	}
	
	/**
	 * The mode goes to TimePicker: MODE_12_HOUR gives an hour wheel of 1 to 12, and any other
	 * value gives 0 to 23.
	 */
	public CustomTimePicker(Activity activity,int TimeMode) {
		super(activity,TimeMode);
	}

	@Nullable
	@Override
	protected View makeHeaderView() {
		RelativeLayout headerLayout = new RelativeLayout(activity);
		headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, 40)));
		headerLayout.setBackgroundColor(topBackgroundColor);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView titleView = new TextView(activity);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = ConvertUtils.toPx(activity, 20);
		titleLayoutParams.leftMargin = padding;
		titleLayoutParams.rightMargin = padding;
		titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(16);
		// A null or empty titleText leaves the title blank, but the bar is still shown.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}
		titleView.setTextColor(activity.getResources().getColor(R.color.brownish_grey));
		headerLayout.addView(titleView);
		return headerLayout;
	}
	
	@NonNull
	@Override
	protected View makeCenterView() {
		// This delegates to TimePicker, whose two wheels update the shared hour and minute fields
		// as the user scrolls.
		return super.makeCenterView();
	}

	@Nullable
	@Override
	protected View makeFooterView() {
		RelativeLayout footerLayout = new RelativeLayout(activity);
		footerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, 50)));
		footerLayout.setBackgroundColor(topBackgroundColor);
		footerLayout.setGravity(Gravity.CENTER);
		Button cancelButton = new Button(activity);
		// GONE removes Cancel from the layout entirely; OK keeps its place because it is aligned
		// to the right edge of the parent.
		cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
		final RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelButtonLayoutParams.setMargins(ConvertUtils.toPx(activity, 66), 0, 0, 12);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cancelButton.setLayoutParams(cancelButtonLayoutParams);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setBackgroundResource(R.drawable.picker_cancel);
		
		cancelButton.setTextColor(Color.WHITE);
		// The label is taken from a string resource, so it follows the app's localized text.
		cancelButton.setText(R.string.cancel);
		cancelButton.setTextSize(16);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed before onCancel, so the cancel handling sees it already
				// closed.
				onCancel();
			}
		});
		footerLayout.addView(cancelButton);
		Button submitButton = new Button(activity);
		RelativeLayout.LayoutParams submitButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		submitButtonLayoutParams.setMargins(0, 0, ConvertUtils.toPx(activity, 66), 12);
		submitButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		submitButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		submitButton.setLayoutParams(submitButtonLayoutParams);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setBackgroundResource(R.drawable.picker_ok);
		
		submitButton.setTextColor(Color.WHITE);
		submitButton.setText(R.string.ok);
		submitButton.setTextSize(16);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Here onSubmit is TimePicker's override, which reports hour and minute as they
				// were when the wheels last reported a selection.
				onSubmit();
			}
		});
		footerLayout.addView(submitButton);
		return footerLayout;
	}

}
