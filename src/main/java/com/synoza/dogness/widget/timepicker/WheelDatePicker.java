/*
 * Adds three equal-width WheelViews to the given container and keeps year, month and day in fields
 * that their listeners update. Choosing a year or a month recomputes that month's length and
 * refills the day wheel, pulling the day down to fit. The constructor ends by showing the current
 * date. getDateMillis reads only the fields, so it returns the last settled or set date.
 */
package com.synoza.dogness.widget.timepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoza.dogness.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels placed into a container view (a ViewGroup) from the layout. Years
 * run from 1970 to this year; the day list follows the chosen month and year.
 */
public class WheelDatePicker {

	private static final int START_YEAR = 1970;

	private final WheelView yearView, monthView, dayView;
	private final int endYear;
	private int year, month, day; // month is 1-12

	public WheelDatePicker(View container) {
		// A container that is not a ViewGroup makes this cast throw; the horizontal orientation is
		// set only when it is a LinearLayout.
		ViewGroup group = (ViewGroup) container;
		if (group instanceof LinearLayout) {
			((LinearLayout) group).setOrientation(LinearLayout.HORIZONTAL);
		}
		endYear = Calendar.getInstance().get(Calendar.YEAR);
		yearView = addWheel(group);
		monthView = addWheel(group);
		dayView = addWheel(group);

		List<String> years = new ArrayList<String>();
		for (int y = START_YEAR; y <= endYear; y++) {
			years.add(String.valueOf(y));
		}
		yearView.setItems(years);
		List<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			months.add(String.format("%02d", m));
		}
		monthView.setItems(months);

		yearView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Index 0 is 1970, so index i stands for year 1970 + i.
				year = START_YEAR + selectedIndex;
				fillDays();
			}
		});
		monthView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				month = selectedIndex + 1;
				fillDays();
			}
		});
		dayView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				day = selectedIndex + 1;
			}
		});
		setDateFromMillis(System.currentTimeMillis());
	}

	private WheelView addWheel(ViewGroup group) {
		WheelView wheel = new WheelView(group.getContext());
		// A width of 0 with weight 1 makes the three wheels split the row equally.
		group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * A cleared Calendar set to day 1 ignores the current time; month - 1 converts to Calendar's
	 * 0-based months, e.g. February 2024 gives 29 and February 2023 gives 28.
	 */
	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void fillDays() {
		int max = daysInMonth();
		// Clamps the day to the new month's length, e.g. day 31 becomes 28 when February 2023 is
		// chosen.
		if (day > max) {
			day = max;
		}
		List<String> days = new ArrayList<String>();
		for (int d = 1; d <= max; d++) {
			days.add(String.format("%02d", d));
		}
		dayView.setItems(days);
		dayView.setSeletion(day - 1);
	}

	/** Shows the date of this time; years outside the wheel's range are moved to its nearest end. */
	public void setDateFromMillis(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Years outside 1970 to endYear are clamped, e.g. 1965 shows as 1970.
		year = Math.max(START_YEAR, Math.min(endYear, c.get(Calendar.YEAR)));
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		yearView.setSeletion(year - START_YEAR);
		monthView.setSeletion(month - 1);
		// Called after year and month are set, so the day list matches that month's length.
		fillDays();
	}

	/** Midnight (local time) at the start of the chosen day. */
	public long getDateMillis() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the time fields, leaving midnight in the default time zone.
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}
}
