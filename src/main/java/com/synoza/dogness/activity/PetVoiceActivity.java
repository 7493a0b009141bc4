/*
 * Shows the two recorded voice slots, audio1 and audio2, and the stop-barking setting for the
 * device whose code arrives as the "qrCode" extra. Slot names come from
 * DeviceManager.getVoiceNames into mRecordDTOs, and SetVoiceInfor turns that list into labels and
 * buttons. Editing goes to AddRecordingActivity and barking to BarkingSetingActivity, and each
 * result refreshes its own part of the screen. Playback reads the local recording file through the
 * static AudioPlayer, while animView remembers which play button is animating so it can be reset
 * when playback ends or another starts.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetVoiceActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(id = R.id.pet_voice_name1)
	private TextView tvpetVoiceName1;
	@ViewInject(id = R.id.pet_voice_name2)
	private TextView tvpetVoiceName2;

	@ViewInject(click = "onEditVoice1Click", id = R.id.edit_voice_1)
	private ImageView ivEditVoice1;
	@ViewInject(click = "onPlayVoice1Click", id = R.id.play_voice_1)
	private ImageView ivPlayVoice1;
	@ViewInject(click = "onEditVoice2Click", id = R.id.edit_voice_2)
	private ImageView ivEditVoice2;
	@ViewInject(click = "onPlayVoice2Click", id = R.id.play_voice_2)
	private ImageView ivPlayVoice2;

	@ViewInject(click = "onBarkingClick", id = R.id.rl_barking_control)
	private RelativeLayout rlBarking;

	@ViewInject(id = R.id.tv_pet_barking)
	private TextView tvBarkingControl;

	private PetDTO petDTO;
	private String qrCode;
	/**
	 * Replaced whole by the fetched list; it stays empty until the fetch succeeds, so edit clicks
	 * do nothing before then.
	 */
	private List<RecordDTO> mRecordDTOs = new ArrayList<RecordDTO>();
	/**
	 * Play button currently showing the playback animation, or null before the first play.
	 */
	private View animView;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pet_voice);

	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the screen is torn down.
		AudioPlayer.stop();
		super.onDestroy();
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.voice_setting);
		backIbtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
			qrCode = intent.getStringExtra("qrCode");
			petDTO = AppState.findPetByQrCode(qrCode);
			// If no cached pet matches the code, the screen closes before any fetch.
			if (petDTO == null) {
				finish();
			} else {
				// A status of "1", in any letter case, shows on; anything else, including null,
				// shows off.
				if ("1".equalsIgnoreCase(petDTO.getStop_barking_status())) {
					tvBarkingControl.setText(R.string.on);
				} else {
					tvBarkingControl.setText(R.string.off);
				}
				getVoiceData();
			}
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	public static final int ADD_RECORD_REQUEST_CODE = 1000;
	public static final int REQUEST_CODE_BARKING = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case ADD_RECORD_REQUEST_CODE:
				// Redraws from the list already held, without fetching the names again.
				SetVoiceInfor();
				break;
			case REQUEST_CODE_BARKING:
				// The label is re-read from the cached pet in AppState; the result intent's data
				// is not used.
				petDTO = AppState.findPetByQrCode(qrCode);
				if (petDTO != null) {
					if ("1".equalsIgnoreCase(petDTO.getStop_barking_status())) {
						tvBarkingControl.setText(R.string.on);
					} else {
						tvBarkingControl.setText(R.string.off);
					}
				}
				break;

			}
		}
	}

	public void onBarkingClick(View view) {
		// Playback stops before leaving for the barking settings.
		AudioPlayer.stop();
		Intent intent = new Intent(PetVoiceActivity.this, BarkingSetingActivity.class);
		intent.putExtra("qrCode", qrCode);
		startActivityForResult(intent, REQUEST_CODE_BARKING);
	}

	private void EditVoice(String typeStr) {
		// Opens the recording editor for each record of the given type, passing its current name;
		// if there is no such record, nothing opens.
		for (int i = 0; i < mRecordDTOs.size(); i++) {
			RecordDTO recordDTO = mRecordDTOs.get(i);
			if (typeStr.equalsIgnoreCase(recordDTO.getType())) {
				Intent intent = new Intent(PetVoiceActivity.this, AddRecordingActivity.class);
				intent.putExtra("deviceId", qrCode);
				intent.putExtra("voiceType", recordDTO.getType());
				intent.putExtra("voiceName", recordDTO.getName());
				startActivityForResult(intent, ADD_RECORD_REQUEST_CODE);
			}
		}
	}

	public void onEditVoice1Click(View view) {
		EditVoice("audio1");
	}

	public void onPlayVoice1Click(View view) {
		try {
			playVoiceAndAnim("audio1", view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEditVoice2Click(View view) {
		EditVoice("audio2");
	}

	public void onPlayVoice2Click(View view) {
		try {
			playVoiceAndAnim("audio2", view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getVoiceData() {

		try {

			DeviceManager.getInstance().getVoiceNames(this, petDTO.getQr_code(), new ResultCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object data) {
					if (data != null) {
						// The callback data is cast unchecked to a list of RecordDTO; a null
						// result keeps the previous list.
						mRecordDTOs = (List<RecordDTO>) data;
						SetVoiceInfor();
					}
				}

				@Override
				public void onError(int status) {
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(PetVoiceActivity.this, R.string.Failure);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void SetVoiceInfor() {
		for (int i = 0; i < mRecordDTOs.size(); i++) {
			RecordDTO recordDTO = mRecordDTOs.get(i);

			String nameStr = recordDTO.getName();
			// Records of type "stopbk", and of any type other than the two slots, leave the screen
			// unchanged. An empty name shows the placeholder, hides the play button and turns the
			// edit icon into an add icon.
			if ("stopbk".equalsIgnoreCase(recordDTO.getType())) {

			} else if ("audio1".equalsIgnoreCase(recordDTO.getType())) {
				if (!StringUtil.isEmpty(nameStr)) {
					tvpetVoiceName1.setText(nameStr);
					tvpetVoiceName1.setTextColor(getResources().getColor(R.color.darkgray));
					ivPlayVoice1.setVisibility(View.VISIBLE);
					ivEditVoice1.setImageResource(R.drawable.edit_ui);
				} else {
					ivPlayVoice1.setVisibility(View.GONE);
					tvpetVoiceName1.setText(R.string.no_pet_voice);
					tvpetVoiceName1.setTextColor(getResources().getColor(R.color.textcolor_hint));
					ivEditVoice1.setImageResource(R.drawable.add_ui);
				}
			} else if ("audio2".equalsIgnoreCase(recordDTO.getType())) {
				if (!StringUtil.isEmpty(nameStr)) {
					tvpetVoiceName2.setText(nameStr);
					tvpetVoiceName2.setTextColor(getResources().getColor(R.color.darkgray));
					ivPlayVoice2.setVisibility(View.VISIBLE);
					ivEditVoice2.setImageResource(R.drawable.edit_ui);
				} else {
					ivPlayVoice2.setVisibility(View.GONE);
					tvpetVoiceName2.setText(R.string.no_pet_voice);
					tvpetVoiceName2.setTextColor(getResources().getColor(R.color.textcolor_hint));
					ivEditVoice2.setImageResource(R.drawable.add_ui);
				}
			}
		}
	}

	private void stopVoiceAnim() {
		if (animView != null) {
			animView.setBackgroundResource(R.drawable.play_ui);
		}
	}

	private void playVoiceAndAnim(String type, View view) throws Exception {
		// Resets any button still animating before a new playback starts.
		stopVoiceAnim();

		String path = StoragePaths.getTypedRecordFilePath(qrCode, type);
		// Playback and animation start only when the recording file for this device and slot
		// exists locally.
		if (AudioFileChecker.checkFileExists(this, path, R.string.no_record)) {
			AudioPlayer.play(path, mediaCallback);
			setVoiceBtnPlayAnima(view);
		}

	}

	/**
	 * Runs when playback finishes and puts the last animated button back to its play icon.
	 */
	private CompletionCallback mediaCallback = new CompletionCallback() {
		@Override
		public void onFinished() {
			stopVoiceAnim();
		}
	};

	private void setVoiceBtnPlayAnima(View view) throws Exception {
		// The background must be an AnimationDrawable for the cast below. The view is remembered
		// so stopVoiceAnim can replace its background later.
		view.setBackgroundResource(R.drawable.animation_voice_fix_play);
		AnimationDrawable anima = (AnimationDrawable) view.getBackground();
		anima.start();
		animView = view;
	}
}
