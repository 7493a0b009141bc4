/*
 * Shows the stored alert log in a list. Old alerts are pruned through AlertManager first, and what
 * remains is loaded into an AlertLogAdapter, with an empty-state message when nothing is left.
 */
package com.synoza.dogness.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.AlertLogAdapter;
import com.synoza.dogness.api.AlertManager;
import com.synoza.dogness.dto.AlertDTO;

import java.util.List;

public class AlertActivity extends BaseActivity {

	private ImageButton backIbtn;
	private TextView titleTv;
	private ListView lvTime;
	private TextView nullLogTv;

	private List<AlertDTO> alertDTOs;
	private AlertLogAdapter adapter;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_track_time);
	}

	@Override
	protected void initData() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		backIbtn.setVisibility(View.VISIBLE);
		lvTime = (ListView) findViewById(R.id.lv_track);
		nullLogTv = (TextView) findViewById(R.id.tv_null_log);
		// Must run before the adapter is built, since it fills alertDTOs.
		setData();
		backIbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new AlertLogAdapter(this, alertDTOs);
		lvTime.setAdapter(adapter);

        // With no alerts the list stays empty and the placeholder text is shown instead.
        if (alertDTOs.size() <= 0) {
            nullLogTv.setVisibility(View.VISIBLE);
            nullLogTv.setText(R.string.no_data);
        }
	}

	private void setData() {
		titleTv.setText(R.string.alert_log);
		// Old alerts are deleted before reading, so the loaded list excludes them.
		AlertManager.getInstance().deleteOldAlerts(getApplicationContext());
		alertDTOs = AlertManager.getInstance().getAlerts(getApplicationContext());
	}
}
