/*
 * Records a short voice clip for a device and voice type, lets the user play it back and name it,
 * and uploads it. Holding the talk button drives onTouch, which starts a fresh MediaRecorder
 * through btnStartRecord and a 10 ms ticker in recordRunable that updates the timer and stops at
 * the limit. Releasing the button goes through closeRecord, and a cancelled touch through
 * cancelRecord. The isRecorder and Recordered flags are shared by these paths, the back handling
 * and the save step. initData must run first, since it builds the recorder and the file paths.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.c.VoiceEncoder;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.util.StoragePaths;
import com.synoza.dogness.audio.AudioFileChecker;
import com.synoza.dogness.audio.AudioPlayer;
import com.synoza.dogness.audio.CompletionCallback;
import com.synoza.dogness.util2.AudioUtil;
import com.synoza.dogness.util2.FileUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.BaseEditText;
import com.synoza.dogness.widget.CircleRoundView;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Recoding item page
 * 
 */
public class AddRecordingActivity extends BaseActivity implements View.OnTouchListener {
	private static final String TAG = AddRecordingActivity.class.getSimpleName();

	@ViewInject(id = R.id.ibtn_left, click = "onBackClick")
	private ImageButton backIbtn;
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(id = R.id.et_record_name)
	private BaseEditText etRecordName;
	@ViewInject(id = R.id.cleanName)
	private Button btnCleanName;
	@ViewInject(id = R.id.tv_record_hint1)
	private TextView tvRecordHint;
	@ViewInject(id = R.id.tv_record_time)
	private TextView chronometer;
	@ViewInject(id = R.id.tv_right, click = "onSaveClick")
	private TextView tvRight;
	@ViewInject(id = R.id.btn_play_voice, click = "onPlayVoiceClick")
	private Button btnPlayVoice;

	@ViewInject(id = R.id.btn_hold_talk)
	private Button btnHoldTalk;
	@ViewInject(id = R.id.circle_round)
	private CircleRoundView circleRoundView;

	/**
	 * Released in stopRecord after every stop, so btnStartRecord creates a new instance for each
	 * recording.
	 */
	private MediaRecorder myRecorder;
	/**
	 * Where the recorder writes; it is only copied to recordDesPath once the upload succeeds. It
	 * is empty until createSaveRecordPath runs, and startRecord does nothing while it is empty.
	 */
	private String recordPath = "";
	private String recordDesPath = "";
	private File saveFile;
	/**
	 * True only while the MediaRecorder is running; stopRecord checks it so stop is not called on
	 * an idle recorder.
	 */
	private boolean isRecorder = false;
	/**
	 * True once a recording has started and has not been discarded as too short or cancelled;
	 * onBackPressed uses it to decide whether to ask before leaving.
	 */
	private boolean Recordered = false;
	private long recordStartTime;
	/**
	 * Limit in whole seconds, compared against elapsed hundredths divided by 100 and shown in the
	 * time-over toast.
	 */
	private final int iMaxTime = 5;// 5-second recording


	private String mVoiceType = "";
	private String mQrCode = "";
	private String mVoiceName = "";

	private DeviceManager remoteControlBiz = DeviceManager.getInstance();

	private Handler handler = new Handler();
	private Runnable recordRunable = new Runnable() {
		@Override
		public void run() {
			try {
				// Elapsed milliseconds are divided by 10 to get hundredths of a second, the unit
				// calcauteTime expects; 500 hundredths is the 5-second limit, so the hint counts
				// down from it.
				long recordTime = System.currentTimeMillis() - recordStartTime;
				long recordCountTime = recordTime / 10;
				tvRecordHint.setText(getString(R.string.leave_time) + calcauteTime(500 - recordCountTime + 5));
				chronometer.setText(calcauteTime(recordCountTime));

				// Integer division makes this true for any elapsed time from 5000 to 5999 ms. For
				// example, 5003 ms gives 500 hundredths, and 500 / 100 = 5.
				if ((recordCountTime / 100) == iMaxTime) {
					closeRecord(recordRunable);
					tvRecordHint.setText(R.string.Record_time_over);
					MessageUtil.showToast(AddRecordingActivity.this, getString(R.string.Record_time_prompt) + iMaxTime + "s");
				} else if (isRecorder) { // if have not close record always call this runable
					// Reschedules itself every 10 ms; closeRecord removes pending posts and clears
					// isRecorder through stopRecord, so the loop ends on release.
					handler.postDelayed(this, 10);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Activity Life Cycle methods
	 * 
	 */
	@Override
	protected void onCreate() {
		try {
			setContentView(R.layout.activity_add_recording);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Stops playback and any running recording before the activity is torn down.
			AudioPlayer.stop();
			stopRecord();
			if (myRecorder != null) myRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		try {
			titleTv.setText(R.string.add_recording);
			backIbtn.setVisibility(View.VISIBLE);
			btnHoldTalk.setOnTouchListener(this);
			tvRight.setText(R.string.save);

			// get data
			Intent intent = getIntent();
			mQrCode = intent.getStringExtra("deviceId");
			mVoiceType = intent.getStringExtra("voiceType");
			
			// Both extras are needed to build the file paths and the upload request; without them
			// the page closes at once.
			if (StringUtil.isEmpty(mQrCode) || StringUtil.isEmpty(mVoiceType)) {
				MessageUtil.showToastById(this, R.string.data_missing);
				finish();
			} else {
				mVoiceName = intent.getStringExtra("voiceName");

				if (mVoiceName != null) {
					etRecordName.setText(mVoiceName);
					etRecordName.setSelection(mVoiceName.length());
				}
				
				// Created here so a recorder exists before the first touch; btnStartRecord
				// replaces it each time.
				myRecorder = AudioUtil.createRecorder();
				btnCleanName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						etRecordName.setText("");
					}
				});
				createSaveRecordPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// hold the talk button ,start reocrd
	private void btnStartRecord() throws Exception {
		// Any previous recorder is released and a new one built, because stopRecord releases the
		// recorder after stopping it.
		if (myRecorder != null) myRecorder.release();
		myRecorder = AudioUtil.createRecorder();
		startRecord();
		circleRoundView.startProgress(5);
		tvRecordHint.setText(R.string.recording);
		// The start time is taken after startRecord, and both the ticker and closeRecord measure
		// from it.
		recordStartTime = System.currentTimeMillis();
		handler.post(recordRunable);
	}

	// up the talk button
	public void closeRecord(Runnable r) throws Exception {
		// The ticker is removed first so it cannot overwrite the result text set below.
		handler.removeCallbacks(r);
		try {
			stopRecord();
		} catch (Exception e) {
			// A stop failure after 500 ms or more is taken as a permission problem and closes the
			// page; a quicker failure falls through to the too-short handling.
			if (System.currentTimeMillis() - recordStartTime >= 500) {
				MessageUtil.showToastById(this, R.string.check_permissions);
				finish();
			}
		}
		circleRoundView.stopProgress();
		long recordEndTime = System.currentTimeMillis();
		long secondRecord = recordEndTime - recordStartTime;
		// Clips under 500 ms are discarded: the save button is hidden, playback is disabled, and
		// Recordered is cleared so back leaves without asking.
		if ((secondRecord) < 500) { // the record time too short
			Recordered = false;
			tvRecordHint.setText(R.string.chat_audio_too_short);
			chronometer.setText(calcauteTime(0));
			MessageUtil.showToastById(this, R.string.chat_audio_too_short);
			tvRight.setVisibility(View.GONE);
			btnPlayVoice.setEnabled(false);
		} else {
			tvRight.setVisibility(View.VISIBLE);
			btnPlayVoice.setEnabled(true);
			tvRecordHint.setText(R.string.record_over);
		}
	}

	// the touch on the talk button was cancelled
	public void cancelRecord(Runnable r) throws Exception {
		// Same teardown as closeRecord, but stop failures are ignored and the clip is always
		// discarded, whatever its length.
		handler.removeCallbacks(r);
		try {
			stopRecord();
		} catch (Exception e) {
		}
		circleRoundView.stopProgress();
		Recordered = false;
		tvRecordHint.setText(getString(R.string.record_hint));
		chronometer.setText(calcauteTime(0));
		tvRight.setVisibility(View.GONE);
		btnPlayVoice.setEnabled(false);
	}

	/**
	 * Formats hundredths of a second as mm:ss.t. For 250, duration is 2.5 and m stays 0, so ss1
	 * becomes "02"; the fraction ".5" gives ss2 "5", and the result is "00:02.5".
	 */
	private String calcauteTime(long recordCountTime) throws Exception {
		float duration = recordCountTime / 100f;// 往上加
		int m = 0;
		if (duration >= 60) {
			m = (int) (duration / 60);
			duration = duration % 60;
		}
		// Rounds to two decimals, then truncates to two decimals again through an int.
		long l = Math.round(duration * 100);
		duration = (float) (l / 100.0);
		duration = (int) (duration * 100) / 100f;

		String ss1 = (int) duration + "";
		String strS = duration + "";
		int pointIndex = strS.indexOf(".");
		// Keeps the text from the decimal point on, so only the tenths digit survives into ss2.
		strS = strS.substring(pointIndex, strS.length());
		float flo = Float.parseFloat(strS);
		String ss2 = (int) (flo * 10) + "";
		String sm = m + "";

		if (duration < 10)
			ss1 = "0" + (int) duration;
		if (m < 10)
			sm = "0" + m;

		return sm + ":" + ss1 + "." + ss2;
	}

	/**
	 * Event methods
	 */
	public void onBackClick(View view) {
		try {
			onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// An active recording is closed first so the file is finished and Recordered reflects
			// the final length before deciding whether to ask.
			if (isRecorder) {
				// when not close the recorder, we close it
				closeRecord(recordRunable);
			}
			if (Recordered) {
				showOutDialog();
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// send new recorder to device
	private void sendHttpVoice(final String deviceId, final String voiceResourcePath,final String voiceType, final String name) throws Exception {
		// The whole recording is read into memory; an empty result means nothing was captured.
		byte[] finalBuffer = FileUtil.readBytes(voiceResourcePath);
		if (finalBuffer.length == 0) {
			String tip = getString(R.string.no_record) + getString(R.string.check_permissions);
			MessageUtil.showToast(AddRecordingActivity.this, tip);
		} else {
			// Decoding and re-encoding with ISO-8859-1 maps each byte to one char and back, so the
			// encoder receives the file bytes unchanged.
			String voiceStr = VoiceEncoder.encode(new String(finalBuffer, "ISO-8859-1").getBytes("ISO-8859-1"));
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(Object result) {
					try {
						// Only after the push succeeds is the recording copied to the per-type
						// path and the name stored; RESULT_OK is then returned to the caller.
						FileUtil.copyFile(recordPath, recordDesPath);
						AppState.updateRecordName(deviceId, voiceType, name);

						setResult(RESULT_OK);
						finish();
						MessageUtil.showToastById(AddRecordingActivity.this, R.string.Success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int error) {
					// Shows the generic failure only when isErrorStatus returns false for the
					// code.
					if (!ApiJsonHandler.isErrorStatus(error)) {
						MessageUtil.showToastById(AddRecordingActivity.this, R.string.Failure);
					}
				}
			};
			// The raw byte length is sent alongside the encoded string.
			remoteControlBiz.pushVoice(this, callback, deviceId, finalBuffer.length, voiceStr, voiceType, name, false, true);
		}
	}

	/**
	 * Ok button on click method
	 * 
	 * @param view
	 */
	public void onSaveClick(View view) {
		try {
			// The name is trimmed, so a name made only of spaces counts as empty and blocks the
			// upload.
			String recordName = etRecordName.getText().toString().trim();
			if (TextUtils.isEmpty(recordName)) {
				MessageUtil.showToastById(this, R.string.Record_name_empty);
			} else {
				sendHttpVoice(mQrCode, recordPath, mVoiceType, recordName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setVoiceBtnPlayAnima() throws Exception {
		btnPlayVoice.setBackgroundResource(R.drawable.animation_voice_recode_play);
		// The background set above is an animation-list drawable, so the cast holds; mediaCallback
		// swaps it back when playback ends.
		AnimationDrawable anima = (AnimationDrawable) btnPlayVoice.getBackground();
		anima.start();
	}
	
	private CompletionCallback mediaCallback = new CompletionCallback() {
		@Override
		public void onFinished() {
			btnPlayVoice.setBackgroundResource(R.drawable.btn_addrecode_play_ui_selector);
		}
	};

	/**
	 * on click listener
	 * @param view
	 */
	public void onPlayVoiceClick(View view) {
		try {
			// Playback only starts when checkFileExists returns true for the recorded file.
			if (AudioFileChecker.checkFileExists(this, recordPath, R.string.no_record)) {
				AudioPlayer.play(recordPath, mediaCallback);
				setVoiceBtnPlayAnima();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * use MediaRecorder to record
	 * @throws Exception
	 */
	private void startRecord() throws Exception {
		// With no path, nothing starts and isRecorder stays false.
		if (!StringUtil.isEmpty(recordPath)) {
			saveFile = new File(recordPath);
			myRecorder.setOutputFile(saveFile.getAbsolutePath());
			try {
				// The old file is deleted and recreated so each recording starts from an empty
				// file.
				saveFile.delete();
				saveFile.createNewFile();
				myRecorder.prepare();
				myRecorder.start();
				isRecorder = true;
				Recordered = true;
			} catch (RuntimeException e) {
				isRecorder = false;
				Recordered = false;
				MessageUtil.showToastById(this, R.string.open_permissions);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				isRecorder = false;
				Recordered = false;

				// IOException messages mentioning Permission get the permission toast and others
				// get the file error; other exceptions only close the page when their message
				// contains "start failed".
				if (e instanceof IOException) {
					if (e.getMessage().contains("Permission")) {
						MessageUtil.showToastById(AddRecordingActivity.this, R.string.open_permissions);
					} else {
						MessageUtil.showToastById(AddRecordingActivity.this, R.string.file_error);
					}
					finish();
				} else if (null != e.getMessage() && e.getMessage().contains("start failed")) {
					MessageUtil.showToastById(this, R.string.no_permission);
					finish();
				}
			}
		}
	}

	// stop record
	private void stopRecord() throws Exception {
		// Stops only when a file exists and the recorder is running. The finally block releases
		// the recorder even if stop throws, and that exception still reaches the caller.
		if (saveFile != null && saveFile.exists() && isRecorder) {
			try {
				myRecorder.stop();
			} finally {
				myRecorder.release();
				isRecorder = false;
			}
		}
	}

	// get recorder path
	private boolean createSaveRecordPath() throws Exception {
		// recordPath depends only on the device, while recordDesPath also depends on the voice
		// type; an empty result for either closes the page.
		recordPath = StoragePaths.getRecordFilePath(mQrCode);
		recordDesPath = StoragePaths.getTypedRecordFilePath(mQrCode, mVoiceType);
		if (StringUtil.isEmpty(recordPath) || StringUtil.isEmpty(recordDesPath)) {
			MessageUtil.showToastById(this, R.string.file_error);
			finish();
			return false;
		} else {
			return true;
		}
	}

	// back button on click
	private void showOutDialog() throws Exception {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.change_record_title);
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming discards the unsaved clip at recordPath before leaving; cancel just
				// closes the dialog and stays on the page.
				if (saveFile != null && saveFile.exists()) {
					saveFile.delete();
				}
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (v.getId() == R.id.btn_hold_talk) {
				// Releasing the button ends the recording through closeRecord.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					closeRecord(recordRunable);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Any session still open is closed before a fresh one starts on press.
					closeRecord(recordRunable);
					btnStartRecord();
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					cancelRecord(recordRunable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the event unconsumed, so the button still handles it itself.
		return false;
	}
}
