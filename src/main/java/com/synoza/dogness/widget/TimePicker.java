/*
 * Provides an hour/minute wheel picker on top of WheelPicker. The chosen time is kept as two
 * strings, hour and minute: they start from the current clock, setTime can replace them, each
 * wheel's listener overwrites them on selection, and onSubmit reports them to an
 * OnTimeSubmitListener. makeCenterView lays out the hour wheel, its label, the minute wheel and
 * its label in one centred row. The wheels take their styling from the fields WheelPicker holds.
 */
package com.synoza.dogness.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.WheelPicker;
import cn.qqtheme.framework.util.DateUtils;
import cn.qqtheme.framework.widget.WheelView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;

public class TimePicker extends WheelPicker {

	/**
	 * Marks int parameters that take MODE_24_HOUR or MODE_12_HOUR; the annotation is kept in
	 * source only.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TimeMode {
	}

	public static final int MODE_24_HOUR = 0;
	public static final int MODE_12_HOUR = 1;

	private OnTimeSubmitListener submitListener;
	/**
	 * These are the default wheel labels; setLabels replaces them, and an empty label leaves its
	 * text view blank.
	 */
	private String hourLabel = "时";
	private String minuteLabel = "分";
	private String hour = "";
	private String minute = "";
	/**
	 * MODE_12_HOUR selects the 12-entry hour list; every other value uses 24 entries.
	 */
	private int mode;

	public TimePicker(Activity activity, @TimeMode int mode) {
		super(activity);
		this.mode = mode;
		// The initial hour and minute are read from the device clock when the picker is built.
		hour = DateUtils.fillZero(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		minute = DateUtils.fillZero(Calendar.getInstance().get(Calendar.MINUTE));
	}

	public TimePicker(Activity activity) {
		this(activity, MODE_24_HOUR);
	}

	/**
	 * 设置时、分标签
	 */
	public void setLabels(String hourLabel, String minuteLabel) {
		this.hourLabel = hourLabel;
		this.minuteLabel = minuteLabel;
	}

	/**
	 * 设置初始化显示
	 */
	public void setTime(int hour, int minute) {
		// This must run before makeCenterView builds the wheels, because that method reads hour
		// and minute only once, as the initial selection.
		this.hour = DateUtils.fillZero(hour);
		this.minute = DateUtils.fillZero(minute);
	}

	/**
	 * 设置确认事件监听器
	 */
	public void setOnTimeSubmitListener(OnTimeSubmitListener listener) {
		this.submitListener = listener;
	}

	@NonNull
	@Override
	protected View makeCenterView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		WheelView hourView = new WheelView(activity);
		hourView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Text size, colours, divider line and offset come from WheelPicker's fields, so they must
		// be set before the view is built.
		hourView.setTextSize(textSize);
		hourView.setTextColor(textColorNormal, textColorFocus);
		hourView.setLineVisible(lineVisible);
		hourView.setLineColor(lineColor);
		hourView.setOffset(offset);
		layout.addView(hourView);
		TextView hourTextView = new TextView(activity);
		hourTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		hourTextView.setTextSize(textSize);
		hourTextView.setTextColor(textColorFocus);
		if (!TextUtils.isEmpty(hourLabel)) {
			hourTextView.setText(hourLabel);
		}
		layout.addView(hourTextView);
		WheelView minuteView = new WheelView(activity);
		minuteView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		minuteView.setTextSize(textSize);
		minuteView.setTextColor(textColorNormal, textColorFocus);
		minuteView.setLineVisible(lineVisible);
		minuteView.setLineColor(lineColor);
		minuteView.setOffset(offset);
		layout.addView(minuteView);
		TextView minuteTextView = new TextView(activity);
		minuteTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		minuteTextView.setTextSize(textSize);
		minuteTextView.setTextColor(textColorFocus);
		if (!TextUtils.isEmpty(minuteLabel)) {
			minuteTextView.setText(minuteLabel);
		}
		layout.addView(minuteTextView);
		ArrayList<String> hours = new ArrayList<>();
		// The 12-hour list has 12 entries from 1 to 12, the 24-hour list has 24 entries from 0 to
		// 23, and the minutes below have 60 entries from 0 to 59.
		if (mode == MODE_12_HOUR) {
			for (int i = 1; i < 13; i++) {
				hours.add(DateUtils.fillZero(i));
			}
		} else {
			for (int i = 0; i < 24; i++) {
				hours.add(DateUtils.fillZero(i));
			}
		}
		// The stored hour is passed as the initial selection, so it has to be formatted the same
		// way as the list entries; both go through fillZero.
		hourView.setItems(hours, hour);
		ArrayList<String> minutes = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			minutes.add(DateUtils.fillZero(i));
		}
		minuteView.setItems(minutes, minute);
		hourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				// The listeners write to the shared fields, so getHour, getMinute and onSubmit
				// return the last selection; a wheel the user never touches keeps its initial
				// value.
				hour = item;
			}
		});
		minuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				minute = item;
			}
		});
		return layout;
	}

	@Override
	public void onSubmit() {
		// Without a listener, submitting reports nothing.
		if (submitListener != null) {
			submitListener.onTimeSubmit(hour, minute);
		}
	}

	/**
	 * The value is returned as the padded string shown on the wheel, not as an int.
	 */
	public String getHour() {
		return hour;
	}

	public String getMinute() {
		return minute;
	}

	public interface OnTimeSubmitListener {
		/**
		 * 点击回调
		 *
		 * @param hour   时
		 * @param minute 分
		 */
		void onTimeSubmit(String hour, String minute);
	}

}
