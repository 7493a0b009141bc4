package com.synoza.dogness.test;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls a log view to its end once it is laid out.
 */
public class ScrollPostTask implements Runnable {

	private final ScrollView scrollView;

	public ScrollPostTask(Activity activity, ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.fullScroll(View.FOCUS_DOWN);
	}
}
