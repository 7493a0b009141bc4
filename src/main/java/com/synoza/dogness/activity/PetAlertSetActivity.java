/*
 * Shows and edits a pet's alert settings as one ring string of the form
 * name--#--sound--#--vibration, for the pet found by the "qrCode" extra. initData parses the
 * stored string into ringName, iRing and iVibra, shows them, then attaches the switch listeners.
 * Each switch change, or a ring picked in PetRingActivity, rebuilds the string with combinaRing
 * and sends it to the server. Success keeps the returned pet; failure reparses the stored string
 * and resets the views.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 狗的报警提醒设置界面
 * 
 */
public class PetAlertSetActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.tv_pet_ring)
	private TextView tvRing;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(id = R.id.tb_sound)
	private ToggleButton tbSound;

	@ViewInject(id = R.id.tb_vibration)
	private ToggleButton tbVibration;
	
	@ViewInject(click = "onRingClick",id = R.id.rl_pet_ring)
	private RelativeLayout rlRing;

	private PetDTO petDTO;

	private String qrCode;

	// 铃声格式，铃声名称--#--铃声开关--#--震动开关
	private static final String spliteStr="--#--";
	/**
	 * These are the defaults that spliteRing restores before every parse, so a malformed string
	 * gives ling7_dogness with sound and vibration on.
	 */
	private String ringName="ling7_dogness";
	private int iRing =1;// 铃声开关，默认为开启
	private int iVibra =1;// 震动开关，默认为开启
	
	private static final int REQUEST_PET_RING=1001;
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pet_alert_set);
	}
	
	/**
	 * 拆分铃声字符串，赋值功能开关
	 * 
	 * @param ringStr
	 *            铃声格式，铃声名称--#--铃声开关--#--震动开关
	 */
	private void spliteRing(String ringStr) {
		ringName="ling7_dogness";
		iRing =1;
		iVibra =1;
		// For example "ling3--#--0--#--1" gives ringName ling3, iRing 0 and iVibra 1. Any other
		// part count keeps the defaults, as does a null string, whose exception is caught. Only
		// "0" turns a flag off, so "1" or any other text leaves it on.
		try {
			String ring[] = ringStr.split(spliteStr);
			if (ring.length == 3) {
				ringName=ring[0];
				if(ring[1].equalsIgnoreCase("0"))
					iRing=0;
				if(ring[2].equalsIgnoreCase("0"))
					iVibra=0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组装开启开关参数
	 * 
	 */
	private String combinaRing() {
		// With ling7_dogness, sound on and vibration off this yields "ling7_dogness--#--1--#--0",
		// the form that spliteRing reads back.
		return ringName + spliteStr + iRing + spliteStr + iVibra;
	}
	
	/**
	 * 根据获取的数据，配置开关
	 * 
	 */
	private void initViews(){
		if(iRing==1)
			tbSound.setChecked(true);
		else
			tbSound.setChecked(false);
		if(iVibra==1)
			tbVibration.setChecked(true);
		else
			tbVibration.setChecked(false);
		tvRing.setText(ringName);
	}
	
	/**
	 * 初始化点击事件，针对开关
	 * 
	 */
	private void initListener(){
		backIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					iRing = 1;
				else
					iRing = 0;
				changeAlertSet();
			}
		});
		
		tbVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					iVibra = 1;
				else
					iVibra = 0;
				changeAlertSet();
			}
		});
	}
	
	@Override
	protected void initData() {
		titleTv.setText(R.string.fence_alert);
		backIbtn.setVisibility(View.VISIBLE);
		
		this.qrCode = getIntent().getStringExtra("qrCode");
		this.petDTO = AppState.findPetByQrCode(qrCode);
		if (petDTO == null) {
			MessageUtil.showToastById(this, R.string.data_missing);
			finish();
		} else {
			spliteRing(petDTO.getRing());
			// initViews runs before initListener, so setting the switches from stored data fires
			// no listener and sends nothing to the server.
			initViews();
			initListener();
		}
	}

	public void onRingClick(View v){
		Intent intent=new Intent(this,PetRingActivity.class);
		startActivityForResult(intent, REQUEST_PET_RING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PET_RING:
				// Only the name changes here; the sound and vibration flags keep their current
				// values in the string sent.
				ringName=data.getStringExtra("ringName");
				changeAlertSet();
				break;
			}
		}
	}
	
	/**
	 * 提交数据给后台
	 * 
	 */
	private void changeAlertSet() {
		ResultCallback callBack = new ResultCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object data) {
				// Keeps the server's copy, so a later failure rolls back to this accepted state.
				petDTO = (PetDTO) data;
				tvRing.setText(ringName);
			}

			@Override
			public void onError(int code) {
				spliteRing(petDTO.getRing());
				// Listeners are detached while initViews resets the switches; otherwise each
				// setChecked would fire changeAlertSet again and resend the rejected values.
				tbSound.setOnCheckedChangeListener(null);
				tbVibration.setOnCheckedChangeListener(null);
				initViews();
				initListener();
				MessageUtil.showToastById(PetAlertSetActivity.this, R.string.operate_fail);
			}

		};

		try {
			// Besides id and owner, only step count, data usage and the ring string are passed. An
			// exception here is only printed, and the views keep the unsent values.
			PetBiz.getInstance().updatePet(this, petDTO.getId(), petDTO.getOwner(), null, null, null, null, null, petDTO.getSteps_count(),
					petDTO.getData_usage(), null, null, null, combinaRing(), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
