package com.synoza.dogness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose owner can hear a pull on its header.
 */
public class PullScrollView extends ScrollView {

	public interface HeaderRefreshListener {
		void onHeaderRefresh(PullScrollView view);
	}

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
