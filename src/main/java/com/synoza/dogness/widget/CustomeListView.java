package com.synoza.dogness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows (for use inside scrolling screens), or at most
 * maxHeight pixels once setMaxHeight is given a positive value.
 */
public class CustomeListView extends ListView {

	private int maxHeight = 0;

	public CustomeListView(Context context) {
		super(context);
	}

	public CustomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int limit = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
	}
}
