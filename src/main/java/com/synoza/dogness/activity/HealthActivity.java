/*
 * Shows a dog's step count and calories for today and draws a calorie chart. Seven fixed step
 * counts are loaded into a list whose last entry is treated as today. The dog's weight comes from
 * a string extra, and every calorie figure scales with it.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.widget.MyLineGraphs;

import java.util.ArrayList;
import java.util.List;

public class HealthActivity extends BaseActivity {

	private TextView titleTv;
	private ImageButton backIbtn;

	private String dogQR;
	private TextView stepTv;
	private TextView caloriseTv;
	private TextView proposeTv;

	private MyLineGraphs myLineGraphs;
	private double dogWeight;

	private List<Integer> steps = new ArrayList<>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_health);
	}

	@Override
	protected void initData() {
		steps.add(13000);
		steps.add(26000);
		steps.add(5000);
		steps.add(12560);
		steps.add(16800);
		steps.add(5096);
		steps.add(7990);

		titleTv = (TextView) findViewById(R.id.tv_title);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		stepTv = (TextView) findViewById(R.id.tv_health_step);
		caloriseTv = (TextView) findViewById(R.id.tv_health_calories);
		proposeTv = (TextView) findViewById(R.id.tv_health_propose);
		myLineGraphs = (MyLineGraphs) findViewById(R.id.mlg_statistics);

		titleTv.setText(R.string.health);
		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthActivity.this.finish();
			}
		});

		Intent intent = getIntent();
		dogQR = intent.getStringExtra("dogQR");
		// The "dogWeight" extra is parsed from a string, so it must hold a number.
		dogWeight = Double.valueOf(intent.getStringExtra("dogWeight"));
		getStatistical(dogQR);

	}

	private void getStatistical(final String dogQR) {
		// With no "dogQR" extra, the step, calorie and chart views stay unfilled.
		if (dogQR != null) {
			// 今日步数
			int todayStep = steps.get(steps.size() - 1);
			stepTv.setText(String.valueOf(todayStep));
			// 今日卡路里
			double todayCalorise = getCalorise(todayStep);
			caloriseTv.setText(String.valueOf(todayCalorise));
			// Y轴数据
			List<Double> calorises = new ArrayList<Double>();
			// All entries except the last are converted here and today's value is appended
			// afterwards, so the chart keeps the order of steps and has one point per entry, seven
			// here.
			for (int i = 0; i < steps.size() - 1; i++) {
				calorises.add(getCalorise(steps.get(i)));
			}
			calorises.add(todayCalorise);
			myLineGraphs.setData(calorises, 150.0);
		}

	}

	// 计算卡路里
	private double getCalorise(int i) {
		double cal = 0;
		// Zero steps return 0 directly, which the formula would also give.
		if (i == 0) {
			return 0;
		}
		// Calories are steps × 300 × weight / 500000; for example, 7990 steps at weight 10 gives
		// 23970000 / 500000 = 47.94.
		cal = i * 300 * dogWeight / (1000 * 500);
		return cal;
	}
}
