/*
 * Edits a pet's stop-barking start time, end time and volume threshold, starting from the PetDTO
 * in the "petDTO" extra. Hours and minutes are held as two-digit strings that a shared
 * WheelTimePicker edits. handleOKBtn enables the OK button only when the times or the threshold
 * differ from the stored pet. handleTomorrow flags windows that cross midnight. onOKClick returns
 * both times as HHmm strings plus the threshold name with RESULT_OK.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.util.DateUtils;
import com.synoza.dogness.widget.WheelTimePicker;

import net.tsz.afinal.annotation.view.ViewInject;

public class BarkingTimeSetActivity extends BaseActivity
{
	/**
	 * 标题栏文字
	 */
	@ViewInject(id = R.id.actionbar_title_tv)
	private TextView titleTv;
	/**
	 * Back按钮
	 */
	@ViewInject(id = R.id.actionbar_back_imb,click="onBackClick")
	private ImageButton backIbtn;
	@ViewInject(id=R.id.rl_start,click="onStartClick")
	private RelativeLayout rlStart;
	@ViewInject(id=R.id.rl_end,click="onEndClick")
	private RelativeLayout rlend;
	@ViewInject(id=R.id.tv_start_time)
	private TextView tvStart;
	@ViewInject(id=R.id.tv_end_time)
	private TextView tvEnd;
	@ViewInject(id=R.id.tv_tomorrow)
	private TextView tvTomorrow;
	@ViewInject(id=R.id.viceroy_btn_ok,click="onOKClick")
	private RelativeLayout btn_ok;
	@ViewInject(id=R.id.rb_high)
	private RadioButton radioHigh;
	@ViewInject(id=R.id.rb_middle)
	private RadioButton radioMiddle;
	@ViewInject(id=R.id.rb_low)
	private RadioButton radioLow;
	/**
	 * One picker instance serves both fields; onTimePicker replaces its listeners on each call.
	 */
	private WheelTimePicker picker;
	/**
	 * Two-digit strings such as "07", kept as text so they can be joined straight into the HHmm
	 * result; each is "00" until initData overwrites it.
	 */
	String startHour="00";
	String endHour="00";
	String startMinute="00";
	String endMinute="00";
	private PetDTO mPetDTO =null;
	
	@Override
	protected void onCreate()
	{
		setContentView(R.layout.activity_barking_time_set);
	}
	@Override
	protected void initData()
	{
		titleTv.setText(R.string.barking_control);
		backIbtn.setVisibility(View.VISIBLE);
		// OK starts grey and unclickable because nothing has changed yet.
		btn_ok.setBackgroundColor(getResources().getColor(R.color.nes_control_btn_back_color));
		btn_ok.setClickable(false);
		Intent intent = getIntent();
		if(intent != null)
		{
			mPetDTO = (PetDTO) intent.getSerializableExtra("petDTO");
		}
		picker = new WheelTimePicker(this,0);
		tvStart.setText(DateUtils.formatTime("HH:mm", mPetDTO.getStop_barking_start()));
		tvEnd.setText(DateUtils.formatTime("HH:mm", mPetDTO.getStop_barking_stop()));
		startHour=DateUtils.formatTime("HH", mPetDTO.getStop_barking_start());
		startMinute=DateUtils.formatTime("mm", mPetDTO.getStop_barking_start());
		endHour=DateUtils.formatTime("HH", mPetDTO.getStop_barking_stop());
		endMinute=DateUtils.formatTime("mm", mPetDTO.getStop_barking_stop());
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_control);
		
		// Matching is case-insensitive; any other value, null included, selects low.
		if(BarkingControlActivity.VOLUME_HIGH.equalsIgnoreCase(mPetDTO.getStop_barking_threshold()))
		{
			radioHigh.setChecked(true);
		}
		else if(BarkingControlActivity.VOLUME_MIDDLE.equalsIgnoreCase(mPetDTO.getStop_barking_threshold()))
		{
			radioMiddle.setChecked(true);
		}
		else
		{
			radioLow.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioChangeListener(this));
		handleTomorrow();
	}
	final void handleOKBtn()
	{
		boolean thresholdChanged=false;
		// True when the checked radio names a different level than the stored threshold, for
		// example High checked while "middle" is stored.
		if((radioHigh.isChecked() && !(BarkingControlActivity.VOLUME_HIGH.equalsIgnoreCase(mPetDTO.getStop_barking_threshold())))||(radioMiddle.isChecked() && !(BarkingControlActivity.VOLUME_MIDDLE.equalsIgnoreCase(mPetDTO.getStop_barking_threshold())))||(radioLow.isChecked() && !(BarkingControlActivity.VOLUME_LOW.equalsIgnoreCase(mPetDTO.getStop_barking_threshold()))))
		{
			thresholdChanged=true;
		}
		long startTime=DateUtils.parseTime("HH:mm", startHour+":"+startMinute);
		long endTime=DateUtils.parseTime("HH:mm", endHour+":"+endMinute);
		// Stored times and an unchanged threshold disable the button again, so reverting all edits
		// greys it out.
		if(startTime==mPetDTO.getStop_barking_start()&&endTime==mPetDTO.getStop_barking_stop()&&!thresholdChanged)
		{
			btn_ok.setBackgroundColor(getResources().getColor(R.color.nes_control_btn_back_color));
			btn_ok.setClickable(false);
		}
		else
		{
			btn_ok.setBackgroundResource(R.drawable.red_button_background);
			btn_ok.setClickable(true);
		}
	}
	final void handleTomorrow()
	{
		tvTomorrow.setVisibility(View.INVISIBLE);
		// Compares hour, then minute. 23:30 to 07:00 and 08:00 to 08:00 show the label; 08:00 to
		// 09:00 hides it.
		if (Integer.parseInt(startHour)>Integer.parseInt(endHour)||(Integer.parseInt(startHour)==Integer.parseInt(endHour) && Integer.parseInt(startMinute)>=Integer.parseInt(endMinute)))
		{
			tvTomorrow.setVisibility(View.VISIBLE);
		}
		else
		{
			tvTomorrow.setVisibility(View.GONE);
		}
	}
	private void onTimePicker(final TextView tv)
	{
		// Highlights the field being edited; the dismiss listener receives the same view.
		tv.setTextColor(getResources().getColor(R.color.nes_control_text_blue_color));//将当前tv设置为蓝色
		int currentHour = 0;
		int currentMinute = 0;
		try
		{
			if (tv == tvStart)
			{
				currentHour = Integer.parseInt(startHour);
				currentMinute = Integer.parseInt(startMinute);
			} 
			else if (tv == tvEnd)
			{
				currentHour = Integer.parseInt(endHour);
				currentMinute = Integer.parseInt(endMinute);
			}
			// If a stored string fails to parse, the exception is caught before this call and the
			// picker keeps its previous selection.
			picker.setSelectedItem(currentHour, currentMinute);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		picker.setTopLineVisible(false);
		picker.setTextSize(18);
		picker.setTopLineColor(getResources().getColor(R.color.line_lightgray));
		picker.setLineColor(getResources().getColor(R.color.line_lightgray));
		picker.setTextColor(getResources().getColor(R.color.nes_control_btn_back_color));
		picker.setLabel(":","");
		// The view is passed so the listener knows which field's hour and minute to update.
		picker.setOnTimePickListener(new TimePickListener(this, tv));
		picker.setOnDismissListener(new PickerDismissListener(this, tv));
		picker.show();
	}
	public void onBackClick(View view)
	{
		this.finish();
	}

	public void onStartClick(View view)
	{
		onTimePicker(tvStart);
	}

	public void onEndClick(View view)
	{
		onTimePicker(tvEnd);
	}
	public void onOKClick(View view)
	{
		Intent i=new Intent();
		// Concatenation gives, for example, "07" + "30" = "0730", the HHmm form
		// BarkingControlActivity parses.
		String startTime=startHour+startMinute;
		String endTime=endHour+endMinute;
		i.putExtra("startTime", startTime);
		i.putExtra("endTime", endTime);
		if(radioHigh.isChecked())
		{
			i.putExtra("threshold",BarkingControlActivity.VOLUME_HIGH);
		}
		else if(radioMiddle.isChecked())
		{
			i.putExtra("threshold",BarkingControlActivity.VOLUME_MIDDLE);
		}
		else
		{
			i.putExtra("threshold",BarkingControlActivity.VOLUME_LOW);
		}
		
		// BarkingControlActivity reads the extras only for RESULT_OK.
		this.setResult(RESULT_OK, i);
		this.finish();
	}
}
