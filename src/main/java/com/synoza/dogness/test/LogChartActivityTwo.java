/*
 * Shows the shared chart log text in a scrolling text view without a title bar, then queues a task
 * on that scroll view.
 */
package com.synoza.dogness.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;
import com.synoza.dogness.R;
import com.synoza.dogness.log.ChartStrings;

/**
 * 类名称：LogChartActivityTwo
 * 类描述：用TextView显示图表信息
 */


public class LogChartActivityTwo extends Activity {
	private TextView logTextView;
	/**
	 * Read once when the class is initialised, so later reassignments of ChartStrings.logContent
	 * don't reach this field.
	 */
	public static String logText=ChartStrings.logContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logchart);

		// 查找到总的里面的文本视图并且对其赋值
		logTextView = (TextView) findViewById(R.id.log_main_textView);
		logTextView.setText(logText);

		// 查找到日志的ScrollView并投递滚动任务
		final ScrollView scrollView = (ScrollView) findViewById(R.id.log_main_scroll);
		// Posting queues the task on the view's message queue, so it runs after onCreate returns
		// rather than immediately.
		scrollView.post(new ScrollPostTask(this, scrollView));

	}
}
