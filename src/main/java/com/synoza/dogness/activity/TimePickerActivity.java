/*
 * Shows a date wheel in a window stretched to full width and wrapped height. The wheel is preset
 * from the "time" extra in milliseconds, defaulting to 0. OK returns the chosen milliseconds under
 * the same key with RESULT_OK, while Cancel and taps on the root layout close the screen without a
 * result.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.widget.timepicker.WheelDatePicker;

import net.tsz.afinal.annotation.view.ViewInject;

public class TimePickerActivity extends BaseActivity {

	/**
	 * The root layout shares the Cancel handler, so tapping it closes the screen without a result.
	 */
	@ViewInject(id = R.id.activity_time_picker, click = "onCancelClick")
	private View mainLayout;
	@ViewInject(id = R.id.ok, click = "onOkClick")
	private Button btnOk;
	@ViewInject(id = R.id.cancel, click = "onCancelClick")
	private Button btnCancel;
	private WheelDatePicker wheelMain;
	private View timePicker1;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_time_picker);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initData() {
		this.timePicker1 = findViewById(R.id.timePicker1);
		wheelMain = new WheelDatePicker(timePicker1);
		long initTime = getIntent().getLongExtra("time", 0);
		if (initTime == 0) {
			initTime = 0;
		}
		wheelMain.setDateFromMillis(initTime);

	}

	public void onOkClick(View view) {
		long time = wheelMain.getDateMillis();
		Intent intent = new Intent();
		intent.putExtra("time", time);
		setResult(RESULT_OK, intent);
		Log.e("************", "ttttttttttt:" + time);
		finish();
	}

	public void onCancelClick(View view) {
		finish();
	}
}
