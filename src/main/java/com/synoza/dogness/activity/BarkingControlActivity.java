/*
 * Shows a pet's stop-barking schedule and volume threshold, taken from the PetDTO passed as
 * "petDTO", and changes them on the server. initData fills the views and wires the switch. It also
 * queries the server's stop-barking state unless the per-pet preference flag is true. Tapping the
 * time row opens BarkingTimeSetActivity for a result. onActivityResult parses the returned times,
 * and handleHttpBarking sends them through RemoteControlBiz.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.impl.RemoteControlBiz;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.util.DateUtils;
import com.synoza.dogness.util.Preferences;

import net.tsz.afinal.annotation.view.ViewInject;

public class BarkingControlActivity extends BaseActivity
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
	@ViewInject(id=R.id.tv_end)
	private TextView tvEnd;
	@ViewInject(id=R.id.tv_start)
	private TextView tvStart;
	@ViewInject(id=R.id.tv_threshold)
	private TextView tvThreshold;
	@ViewInject(id=R.id.tb_switch)
	ToggleButton tbSwitch;
	@ViewInject(id=R.id.tv_tomorrow)
	private TextView tvTomorrow;
	@ViewInject(id=R.id.rl_time_set,click="onTimeSetClick")
	private RelativeLayout rlTimeSet;
	private UserBizImp userBiz = new UserBizImp();
	private RemoteControlBiz remoteControlBiz = new RemoteControlBiz();
	/**
	 * "stopbkconcotrl_" plus the pet's QR code, so each pet has its own preference flag.
	 */
	String mStopbkKey;
	public static final String VOLUME_HIGH="high";
	public static final String VOLUME_MIDDLE="middle";
	public static final String VOLUME_LOW="low";
	/**
	 * Seeds the toggle; true when the pet's stop_barking_status is "1".
	 */
	boolean isControl=false;
	PetDTO mPetDTO=null;
	@Override
	protected void onCreate()
	{
		setContentView(R.layout.activity_barking_control);
	}
	@Override
	protected void initData()
	{
		titleTv.setText(R.string.barking_control);
		backIbtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if(intent != null)
		{
			mPetDTO = (PetDTO) intent.getSerializableExtra("petDTO");
			mStopbkKey="stopbkconcotrl_"+mPetDTO.getQr_code();
			// Any status other than "1", null included, is treated as off.
			isControl=("1".equalsIgnoreCase(mPetDTO.getStop_barking_status()))?true:false;//读取ISCONTROL状态，上一个界面传过来状态，1表示开，0表示关
		}
		// Defaults to false, so the server query runs unless the flag was stored as true.
		boolean sipcfg=Preferences.getBoolean(this, mStopbkKey, false);
		if(!sipcfg)
		{
			IsControlHttp();
		}
		tbSwitch.setChecked(isControl);
		tbSwitch.setOnClickListener(new SwitchClickListener(this));
		handleTomorrow();
	}
	private void IsControlHttp()
	{
		String user_token;
		try
		{
			user_token = userBiz.getUserToken(this);
			remoteControlBiz.queryStopBarking(this, user_token, mPetDTO.getQr_code(),new ControlCallback(this));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	final void handleHttpBarking(final String stopbk_status, long stopbk_start,long stopbk_stop, String threshold)
	{
		String user_token;
		String pet_qrcode=mPetDTO.getQr_code();
		try
		{
			user_token = new UserBizImp().getUserToken(this);
			// The callback is given the same status, times and threshold that are sent, so it can
			// apply them once the request returns.
			remoteControlBiz.setStopBarking(this,user_token, pet_qrcode, stopbk_status, stopbk_start, stopbk_stop, threshold, new BarkingCallback(this, stopbk_status, stopbk_start, stopbk_stop, threshold));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	final void handleTomorrow()
	{
		// Stored start and stop are millisecond values rendered as HH:mm.
		tvStart.setText(DateUtils.formatTime("HH:mm", mPetDTO.getStop_barking_start()));
		tvEnd.setText(DateUtils.formatTime("HH:mm", mPetDTO.getStop_barking_stop()));
		String threshold=getString(R.string.volume_high);
		if(VOLUME_HIGH.equals(mPetDTO.getStop_barking_threshold()))
		{
			threshold=getString(R.string.volume_high);
		}
		else if(VOLUME_MIDDLE.equals(mPetDTO.getStop_barking_threshold()))
		{
			threshold=getString(R.string.volume_middle);
		}
		else
		{
			threshold=getString(R.string.volume_low);
		}
		tvThreshold.setText(threshold);
		// An end at or before the start means the window runs past midnight. For example, 22:00 to
		// 06:00 shows the "tomorrow" label, and equal times show it too.
		if (mPetDTO.getStop_barking_stop() <= mPetDTO.getStop_barking_start())
		{
			tvTomorrow.setVisibility(View.VISIBLE);
		} 
		else
		{
			tvTomorrow.setVisibility(View.GONE);
		}
	}	
	final void showDialog()
	{
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(BarkingControlActivity.this).create();
		View view = LayoutInflater.from(BarkingControlActivity.this).inflate(R.layout.layout_bark_dialog, null);
		TextView dialog_title = (TextView) view.findViewById(R.id.actionbar_title_tv);
		Button dialog_btn = (Button) view.findViewById(R.id.btn_ok);

		dialog_title.setText(R.string.Barking_control_explanation);
		dialog_btn.setText(R.string.Judge_ok);
		
		dialog.show();
		// setContentView comes after show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.setContentView(view);
		// The back key and outside taps do not close the dialog; only the OK button's listener
		// deals with it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog_btn.setOnClickListener(new DialogOkListener(this, dialog));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result is read as a schedule.
		if(resultCode == RESULT_OK)
		{
			long start, stop;
			final String start_timeString = data.getStringExtra("startTime");
			final String stop_timeString = data.getStringExtra("endTime");
			final String threshold = data.getStringExtra("threshold");
			// Times come back as four digits such as "2230" and are parsed with the pattern HHmm.
			start = DateUtils.parseTime("HHmm", start_timeString);
			stop = DateUtils.parseTime("HHmm", stop_timeString);
			// Status "1" is always sent here, so saving a schedule also turns control on.
			handleHttpBarking("1", start, stop, threshold);
		}
	}
	public void onBackClick(View view)
	{
		this.finish();
	}
	public void onTimeSetClick(View view)
	{
		Intent i=new Intent(this, BarkingTimeSetActivity.class);
		i.putExtra("petDTO", mPetDTO);
		startActivityForResult(i, 1);
	}
}
