/*
 * Edits the bark-control settings of one pet's device, chosen by the qrCode intent extra: an
 * on/off switch, a start and end time, and a low, middle or high threshold. initData loads the
 * stored values from the PetDTO into the widgets and into the hour and minute string fields. After
 * that, every change of the switch, the radios or a time runs handleOKBtn, which shows the save
 * button only while the screen differs from the PetDTO. Saving snapshots the screen into the save
 * fields and sends them through DeviceManager.setAlarmSchedule; on success the same snapshot is
 * written back to the PetDTO and AppState before the screen finishes. A second section plays and
 * edits the device's "stopbk" recording and prompts for a name when it has none.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.RecordDTO;
import com.synoza.dogness.util.StoragePaths;
import com.synoza.dogness.audio.AudioFileChecker;
import com.synoza.dogness.audio.AudioPlayer;
import com.synoza.dogness.audio.CompletionCallback;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.CustomTimePicker;
import com.synoza.dogness.widget.TimePicker;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class BarkingSetingActivity extends BaseActivity{
	

	/**
	 * Sent as isOpen and stored as the pet's status; when loading, initData treats only "1", in
	 * any case, as on.
	 */
	public static final String BK_OPEN="1";//设置免打扰开关开，1为开
	public static final String BK_CLOSE="0";//设置免打扰开关关，0为关
	
	
	/**
	 * Threshold values sent to the device and stored on the PetDTO; a stored value matching none
	 * of them, compared ignoring case, is shown as low.
	 */
	public static final String VOLUME_LOW="low";		//"low"=低音量
	public static final String VOLUME_MIDDLE="middle";	//"middle"=中音量
	public static final String VOLUME_HIGH="high";		//"high"=高音量
	
	private String qrCode;
	/**
	 * Switch state as loaded from the PetDTO; handleOKBtn compares the toggle against it to decide
	 * whether anything changed.
	 */
	private boolean isControl; //已存在开关
	
	/**
	 * Two-digit hour and minute strings of the selected window. They seed the picker, drive
	 * handleTomorrow and are the values saved; the "00" defaults last only until initData fills
	 * them from the stored times.
	 */
	private String startHour="00";
	private String endHour="00";
	private String startMinute="00";
	private String endMinute="00";
	
	/**
	 * Snapshot taken by onOKClick, so the request callbacks report and store exactly the values
	 * that were sent, even if the widgets change while the request is pending.
	 */
	private String isSaveOpen=""; //点击保存时状态
	private long startSaveTime=0L; //点击保存时时间
	private long endSaveTime=0L;//点击保持结束时间
	private String saveThreshold=""; //点击保存时阈值等级
	
	private PetDTO petDTO= null;
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.tv_break_control_start)
	private TextView tvStart;

	@ViewInject(id = R.id.tv_break_control_end)
	private TextView tvEnd;

	@ViewInject(id = R.id.tv_tomorrow)
	private TextView tvTomorrow;
	
	@ViewInject(id = R.id.tb_break_switch)
	private ToggleButton tbSwitch;		//开关

	@ViewInject(id = R.id.high)
	private RadioButton radioHigh;
	
	@ViewInject(id = R.id.low)
	private RadioButton radioLow;
	
	@ViewInject(id = R.id.middle)
	private RadioButton radioMiddle;
	
	@ViewInject(click = "onOKClick",id = R.id.tv_right)
	private TextView tvSave;
	

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(click = "onStartClick", id = R.id.rl_barking_control_start)
	private View rlStart;

	@ViewInject(click = "onEndClick", id = R.id.rl_barking_control_end)
	private View rlend;
	
	@ViewInject(id=R.id.pet_voice_name1)		//语音名字
	private TextView tvVoiceName;
	
	@ViewInject(click = "onEditVoice1Click", id = R.id.edit_voice_1)		//编辑按钮
	private ImageView ivEditVoice1;
	
	@ViewInject(click = "onPlayVoice1Click", id = R.id.play_voice_1)			//播放按钮
	private ImageView ivPlayVoice1;
	
	/**
	 * One picker serves both start and end; onTimePicker re-targets its submit listener to the
	 * tapped field each time it opens.
	 */
	private CustomTimePicker picker;
	
	@Override
	protected void onCreate() {
		
		setContentView(R.layout.activity_barking_seting);

	}


	@Override
	protected void onDestroy() {
		// Stops any recording still playing so it does not outlive the screen; a failure is only
		// logged so super.onDestroy still runs.
		try {
			AudioPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	protected void initData() {
		try {
			titleTv.setText(R.string.barking_control);
			backIbtn.setVisibility(View.VISIBLE);
			tvSave.setText(R.string.save);
			
			qrCode = getIntent().getStringExtra("qrCode");

			petDTO = AppState.findPetByQrCode(qrCode);
			
			// Without a pet nothing can be shown or saved, so the screen closes with a toast.
			if(petDTO == null){
				MessageUtil.showToastById(this, R.string.data_missing);
				finish();
				return;	
			}

			// With an unnamed bark recording this opens the dialog that either leads to the
			// recorder or closes the screen.
			initVoiceData();
			
			isControl = "1".equalsIgnoreCase(petDTO.getStop_barking_status())?true:false;
			// The switch and radios are set before their listeners are attached, so loading the
			// stored values does not run handleOKBtn.
			tbSwitch.setChecked(isControl);

			tbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						handleOKBtn();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			picker=new CustomTimePicker(this,0);
			
			// The stored start and stop times are also split into HH and mm strings; a start shown
			// as 22:30 gives startHour "22" and startMinute "30".
			tvStart.setText(DateUtil.formatTime("HH:mm", petDTO.getStop_barking_start()));
			tvEnd.setText(DateUtil.formatTime("HH:mm", petDTO.getStop_barking_stop()));
			startHour = DateUtil.formatTime("HH", petDTO.getStop_barking_start());
			startMinute = DateUtil.formatTime("mm",  petDTO.getStop_barking_start());
			endHour = DateUtil.formatTime("HH", petDTO.getStop_barking_stop());
			endMinute = DateUtil.formatTime("mm",  petDTO.getStop_barking_stop());
			
			RadioGroup group=(RadioGroup)this.findViewById(R.id.volume_group);
			// Any threshold other than high or middle, including null, checks the low radio.
			if(VOLUME_HIGH.equalsIgnoreCase(petDTO.getStop_barking_threshold())){
				radioHigh.setChecked(true);
			}else if(VOLUME_MIDDLE.equalsIgnoreCase(petDTO.getStop_barking_threshold())){
				radioMiddle.setChecked(true);
			}else{
				radioLow.setChecked(true);
			}
			
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						handleOKBtn();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Sets the next-day label for the loaded window; handleOKBtn is not run here.
			handleTomorrow();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void onBackClick(View v) {
		try
		{
			// The save button is visible only while handleOKBtn has found unsaved changes, so only
			// then is leaving confirmed.
			if (tvSave.getVisibility()==View.VISIBLE) {
				ConfirmDialog2 confirmDialog = new ConfirmDialog2(this,new ConfirmDialog2.ConfirmDialogListener() {
					
					@Override
					public void onConfirm(View v) {
						finish();
					}	
					
					@Override
					public void onCancel(View v) {
					}
				});
				confirmDialog.show(this.getString(R.string.not_save_exit), "", this.getString(R.string.cancel), this.getString(R.string.ok));
			
			} else {
				finish();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void onStartClick(View v) {
		try
		{
			onTimePicker(tvStart);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void onEndClick(View v) {
		try
		{
			onTimePicker(tvEnd);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	/**
	 * Seeds the picker with the tapped field's current time, styles it and installs a submit
	 * listener bound to tv; a view that is neither start nor end is seeded with 00:00.
	 */
	private void onTimePicker(final TextView tv) throws Exception {
		
		// A parse failure is only logged, leaving the picker at whatever time it last held;
		// styling and showing still go on.
		try{
		int iHour=0;
		int iMinute=0;
		if(tv == tvStart){
			iHour = Integer.parseInt(startHour);
			iMinute = Integer.parseInt(startMinute);
		}else if(tv == tvEnd){
			iHour = Integer.parseInt(endHour);
			iMinute = Integer.parseInt(endMinute);
		}
		picker.setTime(iHour, iMinute);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		picker.setTopLineVisible(false);
		picker.setTextSize(18);
		picker.setTopLineColor(this.getResources().getColor(R.color.warm_grey_two));
		picker.setLineColor(this.getResources().getColor(R.color.warm_grey_two));
		picker.setTextColor(this.getResources().getColor(R.color.brownish_grey));
		picker.setLabels(":", "");
		picker.setOnTimeSubmitListener(new TimePicker.OnTimeSubmitListener() {
			
			@Override
			public void onTimeSubmit(String hour, String minute) {
				try {
					// The submitted strings replace the label and the matching hour and minute
					// fields, then the next-day label and the save button are recomputed from
					// them.
					tv.setText(hour+":"+minute);
					switch(tv.getId()){
					case R.id.tv_break_control_start :{
						startHour = hour;
						startMinute = minute;
						handleTomorrow();
						handleOKBtn();
						break;
					}
					case R.id.tv_break_control_end :{
						endHour = hour;
						endMinute = minute;
						handleTomorrow();
						handleOKBtn();
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		picker.show();

	}
	
	
	
	/**
	 * Shows the save button when the switch, the threshold or either time differs from the PetDTO,
	 * and hides it when all of them match, so returning to the stored values hides it again.
	 */
	private void handleOKBtn() throws Exception {
		// A checked radio whose value differs from the stored threshold, ignoring case, counts as
		// a change; a stored threshold matching none of the three values therefore always counts
		// as changed.
		boolean bRadioChang=false;
		if(( radioHigh.isChecked() && !VOLUME_HIGH.equalsIgnoreCase(petDTO.getStop_barking_threshold()))
		   || (radioMiddle.isChecked() && !VOLUME_MIDDLE.equalsIgnoreCase(petDTO.getStop_barking_threshold())) 
		   || (radioLow.isChecked() && !VOLUME_LOW.equalsIgnoreCase(petDTO.getStop_barking_threshold())) ){
			bRadioChang=true;
		}
		boolean bGetSwitch=tbSwitch.isChecked();
		// Times are rebuilt in HH:mm form and compared with the stored start and stop values.
		long lstart = DateUtil.parseTime("HH:mm",startHour+":"+startMinute);
		long lend = DateUtil.parseTime("HH:mm",endHour+":"+endMinute);
		if(petDTO.getStop_barking_start()== lstart && petDTO.getStop_barking_stop()== lend
				&& !bRadioChang && bGetSwitch == isControl){
			tvSave.setVisibility(View.GONE);
		}else{
			tvSave.setVisibility(View.VISIBLE);
		}
		

	}

	/**
	 * Shows the next-day label when the window ends at or before its start: 22:00 to 06:00 shows
	 * it (22 > 6), 08:30 to 08:30 shows it (equal), and 08:00 to 17:00 hides it.
	 */
	private void handleTomorrow() throws Exception{
		
		tvTomorrow.setVisibility(View.INVISIBLE);
		
		if((Integer.parseInt(startHour)>Integer.parseInt(endHour)) || 
				(Integer.parseInt(startHour)==Integer.parseInt(endHour) && Integer.parseInt(startMinute)>=Integer.parseInt(endMinute))	){
			tvTomorrow.setVisibility(View.VISIBLE);
		}else{
			tvTomorrow.setVisibility(View.GONE);
		}
	}
	
	
	//保存按钮
	public void onOKClick(View view) {
		try {
			// The switch becomes BK_OPEN or BK_CLOSE; the time strings are joined without a colon,
			// so "22" and "30" give "2230", which is parsed with the matching HHmm pattern.
			isSaveOpen = tbSwitch.isChecked()?BK_OPEN:BK_CLOSE;
			
			String start=startHour+startMinute;
			startSaveTime=DateUtil.parseTime("HHmm",start);
			String end=endHour+endMinute;
			 endSaveTime=DateUtil.parseTime("HHmm",end);
			
			if( radioHigh.isChecked()){
				saveThreshold = VOLUME_HIGH;
			} else if(radioMiddle.isChecked()){
				saveThreshold = VOLUME_MIDDLE;
			} else{
				saveThreshold = VOLUME_LOW;
			}
			// Nothing is stored locally here; the PetDTO and AppState change only in the success
			// callback.
			handleHttpBarking(isSaveOpen, startSaveTime, endSaveTime, saveThreshold);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the schedule for the device id read from the PetDTO; the callbacks read the save
	 * fields, not these parameters.
	 */
	private void handleHttpBarking(String isOpen,long start,long end,String threshold) throws Exception {
		String deviceId = petDTO.getQr_code();
		DeviceManager.getInstance().setAlarmSchedule(this, deviceId, isOpen, start, end, threshold, new ResultCallback() {
			
			@Override
			public void onSuccess(Object data) {
				try {
					if(isSaveOpen.equals(BK_OPEN) ){
						MessageUtil.showToastById(BarkingSetingActivity.this, R.string.open_BarkingControl_Success);
					}else if(isSaveOpen.equals(BK_CLOSE)){
						MessageUtil.showToastById(BarkingSetingActivity.this, R.string.close_BarkingControl_Success);
					}

					// The PetDTO takes the snapshot that was sent and is written back through
					// AppState; RESULT_OK is set before this screen closes.
					petDTO.setStop_barking_status(isSaveOpen);
					petDTO.setStop_barking_start(startSaveTime);
					petDTO.setStop_barking_stop(endSaveTime);
					petDTO.setStop_barking_threshold(saveThreshold);
					
					AppState.updatePet(petDTO);
							
					setResult(RESULT_OK);
					finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
			}
			
			@Override
			public void onError(int status) {
				
				// The failure toast appears only when ApiJsonHandler.isErrorStatus returns false
				// for the status; either way the screen stays open with its edits.
				if(!ApiJsonHandler.isErrorStatus(status)){
					if(isSaveOpen.equals(BK_OPEN)){
						MessageUtil.showToastById(BarkingSetingActivity.this, R.string.open_BarkingControl_Fail);
					}else if(isSaveOpen.equals(BK_CLOSE)){
						MessageUtil.showToastById(BarkingSetingActivity.this, R.string.close_BarkingControl_Fail);
					}	
				}
			}
		});
	}


	/**
	 * Shows the bark recording's name; with no recording the label is left as it is, and a blank
	 * name opens showDialog.
	 */
	private void initVoiceData() throws Exception{
		RecordDTO record = getBarkRecord();
		if(null == record){
			return;
		}
		tvVoiceName.setText(record.getName());
		if(StringUtil.isBlank(record.getName())){ //当语音名为空时显示dialog
			showDialog();
		}
	}
	
	public void onEditVoice1Click(View view) {
		try {
			EditBarkVoice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the play button background to the animation drawable and starts it; mediaCallback
	 * restores the static image when playback finishes.
	 */
	private void setVoiceBtnPlayAnima() throws Exception{
		
		//更换语音播放按钮背景图片(动画)
		ivPlayVoice1.setBackgroundResource(R.drawable.animation_voice_fix_play);
		AnimationDrawable anima=(AnimationDrawable)ivPlayVoice1.getBackground();
		anima.start();
		
	}
	
	public void onPlayVoice1Click(View view) {
		try {
			// Plays this device's "stopbk" recording file; playback and the animation start only
			// if AudioFileChecker reports that the file exists.
			String path=StoragePaths.getTypedRecordFilePath(qrCode, "stopbk");
			if (AudioFileChecker.checkFileExists(this, path, R.string.no_record)) {
					AudioPlayer.play(path,mediaCallback);
					setVoiceBtnPlayAnima();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CompletionCallback mediaCallback = new CompletionCallback () {
		
		@Override
		public void onFinished() {
			//更换语音播放按钮背景图片
			ivPlayVoice1.setBackgroundResource(R.drawable.play_ui);
		}
	};
	
	/**
	 * Returns the first record of this device whose type is "stopbk" in any case, or null when
	 * AppState has no list or no record matches.
	 */
	private RecordDTO getBarkRecord() throws Exception{
		List<RecordDTO> records = AppState.getRecords(qrCode);
		if (records == null) {
			return null;
		}
		RecordDTO result=null;
		for (int i = 0; i < records.size(); i++) {
			RecordDTO record = records.get(i);
			if ("stopbk".equalsIgnoreCase(record.getType())) {
				return record;
			}
		}
		return result;
	}
	
	/**
	 * Request code for the recorder; onActivityResult does not check it, so every result arriving
	 * here is handled as an edit result.
	 */
	private static final int REQUEST_EDIT_BARK = 545;	
	
	/**
	 * Opens AddRecordingActivity with the recording's device id, type and current name; without a
	 * record only a toast is shown.
	 */
	private void EditBarkVoice() throws Exception{
		RecordDTO recordbark = getBarkRecord();
		if(recordbark != null){
			Intent intent = new Intent(BarkingSetingActivity.this, AddRecordingActivity.class);
			
			intent.putExtra("deviceId", qrCode);
			intent.putExtra("voiceType", recordbark.getType());
			intent.putExtra("voiceName", recordbark.getName());
			this.startActivityForResult(intent,  REQUEST_EDIT_BARK);

		}else{
			MessageUtil.showToastById(this, R.string.get_wrong);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			try {
				if (resultCode == RESULT_OK) {
					initVoiceData();
				} else {
					RecordDTO record = getBarkRecord();
					if (record != null && StringUtil.isBlank(record.getName())) {
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	

	
	/**
	 * Modal prompt that back and outside taps cannot dismiss: cancel closes the screen and confirm
	 * opens the recorder, so the user either records a name or leaves.
	 */
	private void showDialog() throws Exception {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View viewDialog = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog
				.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.mark_as_stop_voice);
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);
		dialog.show();
		// Set after show() so the custom layout replaces the content that AlertDialog builds when
		// it is first shown.
		dialog.setContentView(viewDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				BarkingSetingActivity.this.finish();
			}
		});
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					dialog.dismiss();
					EditBarkVoice();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
