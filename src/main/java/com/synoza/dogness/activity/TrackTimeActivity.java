/*
 * Lists the recorded track time ranges for the id in the "pid" extra and returns the one the user
 * taps. setData removes expired history, then requests the ranges from TrackBiz; the callback
 * fills timeDTOs and the adapter, or shows the empty label. Each row shows a date header only when
 * its date differs from the row above, plus range text built by getText. Choosing a range writes
 * its start and end to shared preferences under keys ending in pid, then finishes with RESULT_OK.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.TrackBiz;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.dto.TrackDateTimeDTO;
import com.synoza.dogness.dto.TrackDateTimeDTO.TrackTimeDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackTimeActivity extends BaseActivity {
	private ImageButton backIbtn;
	private TextView titleTv;
	private ListView lvTime;
	private TextView tv_null_log;
	private BaseListAdapter<TrackDateTimeDTO.TrackTimeDTO> trackAdapter;
	private long pid = 0;
	private TrackBiz bizlmpl = TrackBiz.getInstance();
	private List<TrackDateTimeDTO.TrackTimeDTO> timeDTOs = new ArrayList<TrackDateTimeDTO.TrackTimeDTO>();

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
		tv_null_log = (TextView)findViewById(R.id.tv_null_log);
		setData();
		setOnListener();
		setAdapter();
	}

	private void setAdapter() {
		trackAdapter = new BaseListAdapter<TrackTimeDTO>(this, timeDTOs,
				R.layout.item_track_time) {
			@Override
			public void bindView(ViewHolder helper, TrackTimeDTO item,
					int position) {
				String prepDate = "";
				// The first row always gets a header, because an empty prepDate never equals a
				// formatted date; rows of the same day share one header only when they are next to
				// each other.
				if (position > 0) {
					long startTime = getItem(position-1).getStartTime();
					prepDate = DateUtil.formatDate("yyyy-MM-dd", startTime);
				}
				String itemDate = DateUtil.formatDate("yyyy-MM-dd", item.getStartTime());

				if (itemDate.equals(prepDate)) {
					helper.findView(R.id.rl_date_set).setVisibility(View.GONE);
				} else {
					helper.findView(R.id.rl_date_set)
							.setVisibility(View.VISIBLE);
				}
				TextView tv = (TextView) helper.findView(R.id.tv_track_date);
				tv.setText(itemDate);
				tv = (TextView) helper.findView(R.id.tv_track_times);
				tv.setText(getText(item));
			}
		};
		lvTime.setAdapter(trackAdapter);
	}

	private SpannableStringBuilder getText(TrackTimeDTO item) {
		// A null item yields null text.
		if (item == null) {
			return null;
		}
		SimpleDateFormat timeSdf = new SimpleDateFormat("MM/dd HH:mm");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
		String startTime = timeSdf.format(item.getStartTime());
		// The end defaults to the current time, so a range with end time 0 is shown as running up
		// to now.
		String endTime = timeSdf.format(new Date());
		if (item.getEndTime() != 0) {

			endTime = timeSdf.format(item.getEndTime());
		}
		SpannableStringBuilder builder = new SpannableStringBuilder("○ "
				+ startTime + " ··· " + "○ " + endTime);
		// Colours index 0, the first circle, green.
		builder.setSpan(greenSpan, 0, 1,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Index 18 is the second circle: "○ " takes 0-1, the 11-character "MM/dd HH:mm" start
		// takes 2-12, and " ··· " takes 13-17, so the red span covers only that circle.
		builder.setSpan(redSpan, 18, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void setData() {
		titleTv.setText(R.string.Track_choose);
		Intent intent = getIntent();
		if (intent != null) {
			pid = intent.getLongExtra("pid", 0);
			// A pid of 0 means the extra is missing, so no request is made and the list stays
			// empty.
			if (pid == 0) {
				MessageUtil.showToastById(this, R.string.data_missing);
			} else {
				bizlmpl.deleteExpiredTrackHistory(getApplicationContext(), pid);
				
				getDateTimePost(pid);
			}
		} else {
			MessageUtil.showToastById(this, R.string.data_missing);
		}
	}

	private void setOnListener() {
		backIbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TrackDateTimeDTO.TrackTimeDTO trackTimeDTO = trackAdapter
						.getItem(position);
				// Ranges with end time -1 cannot be chosen; the tap is ignored and the screen
				// stays open.
				if (trackTimeDTO.getEndTime() == -1) {
					return;
				}
				// The keys carry the pid, for example "TARCK_RECENT_TIME7" for pid 7, so each id
				// keeps its own choice.
				SharedPrefUtil.putLong(TrackTimeActivity.this, "TARCK_RECENT_TIME"+pid,
						trackTimeDTO.getStartTime());
				SharedPrefUtil.putLong(TrackTimeActivity.this,
						"TARCK_RECENT_ENDTIME"+pid, trackTimeDTO.getEndTime());
				setResult(RESULT_OK);
				finish();

			}
		});
	}

	private void getDateTimePost(long pid) {
		try {
			bizlmpl.getTrackTime(this, pid, new ResultCallback() {
				
				
				@Override
				public void onStart() {
					
					
				}
				
				
				@Override
				public void onSuccess(Object data) {
					TrackDateTimeDTO trackDateTimeDTO = (TrackDateTimeDTO) data;
					if ((trackDateTimeDTO == null) || (trackDateTimeDTO.getTrackTime() == null)||trackDateTimeDTO.getTrackTime().size()==0) {
						// RESULT_FIRST_USER is set, so if the user leaves the screen without
						// choosing, the caller learns that no ranges exist.
						setResult(RESULT_FIRST_USER);
						tv_null_log.setVisibility(View.VISIBLE);
						lvTime.setVisibility(View.GONE);
					} else {
						// Replaces the list reference and hands the new list to the adapter.
						timeDTOs = trackDateTimeDTO.getTrackTime();
						trackAdapter.setData(timeDTOs);
					}

				}
				
				
				@Override
				public void onError(int status) {
					if (!ApiJsonHandler.isErrorStatus(status)) {
						// A non-error status still fails to load, so get_fail is shown; statuses
						// for which isErrorStatus is true get no toast here.
						MessageUtil.showToastById(TrackTimeActivity.this, R.string.get_fail);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
}
