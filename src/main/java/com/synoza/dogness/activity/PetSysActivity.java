/*
 * Shows the device name, product id, firmware version and code for the pet found by the "qrCode"
 * extra, and lets the user shut the device down or start a firmware upgrade through DeviceManager.
 * A started upgrade stores its start time in shared preferences under S_SYSUP plus the code, and
 * disables the upgrade row for SYS_UP_TIME. The row comes back either through the delayed runnable
 * on timeout or through the OTA broadcast receiver on success. Because the start time is
 * persisted, reopening the screen during that window keeps the row disabled, but only for the
 * remaining time.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.dto.DevOtaDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class PetSysActivity extends BaseActivity {

	/**
	 * Length of the upgrade lock in milliseconds: 300000 ms is five minutes.
	 */
	private final static long SYS_UP_TIME = 300000;// 5分钟

	/**
	 * Prefix of the preference key that holds the upgrade start time for each device; the full key
	 * is this prefix plus the device code.
	 */
	private final static String S_SYSUP = "upsys_";
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	private DeviceManager remoteControlBiz = DeviceManager.getInstance();

	@ViewInject(id = R.id.tv_pet_name)
	private TextView tv_pet_name;

	@ViewInject(id = R.id.tv_productId)
	private TextView tv_productId;

	// 固件版本
	@ViewInject(id = R.id.tv_fwVer)
	private TextView tv_fwVer;

	// 设备二维码
	@ViewInject(id = R.id.tv_qrCode)
	private TextView tv_qrCode;

	@ViewInject(click = "onTurnOffClick", id = R.id.rl_turn_off)
	private View rlTurnOff;

	@ViewInject(click = "onPetSysUpClick", id = R.id.rl_petsys_up)
	private View rlPetsysUp;

	@ViewInject(id = R.id.up_text)
	private TextView up_text;

	/**
	 * Device code taken from the intent; it selects the cached pet, the preference key and which
	 * OTA broadcasts count.
	 */
	private String qrCode;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while the screen
	 * exists.
	 */
	private BroadcastReceiver receiver = new DevOtaReceiver();

	private Handler handler = new Handler();

	/**
	 * Posted with a delay when an upgrade lock starts; when it runs, the lock ends and the row is
	 * enabled again.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			timeOutUpSys();
		}
	};

	/**
	 * Static so OTA results can be recorded while this screen is not open. It writes 0 as the
	 * start time, so a later initUpSys sees an elapsed time far beyond SYS_UP_TIME and leaves the
	 * row enabled. It also copies the new firmware version into the cached pet. A null DTO or an
	 * empty device id changes nothing.
	 */
	public static void successSysupSharedPre(Context context, DevOtaDTO dto) {

		if (dto == null || StringUtil.isEmpty(dto.getDevId())) {
			return;
		}
		String qrcode = dto.getDevId();

		SharedPrefUtil.putLong(context, S_SYSUP + qrcode, 0);

		PetDTO petDTO = AppState.findPetByQrCode(qrcode);
		if (petDTO != null) {
			petDTO.setFwVer(dto.getFwVer());
			AppState.updatePet(petDTO);
		}

	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_pet_sys);

		// The same action string is checked again inside DevOtaReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dogchain.dev_ota");
		this.registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending timeout is removed together with the receiver, so neither reaches this
		// screen after it is destroyed.
		handler.removeCallbacks(runnable);
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.device_setting);

		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// qrCode must be set before initViews and initUpSys, since both key off it.
		qrCode = getIntent().getStringExtra("qrCode");

		initViews();

		initUpSys();

	}

	private void initViews() {
		// If no cached pet matches the code, the labels keep their layout defaults.
		PetDTO petDTO = AppState.findPetByQrCode(qrCode);
		if (petDTO != null) {
			tv_pet_name.setText(petDTO.getName());
			tv_productId.setText(getResources().getString(R.string.dev_productId) + petDTO.getProductId());
			tv_fwVer.setText(getResources().getString(R.string.dev_ver) + petDTO.getFwVer());
			tv_qrCode.setText(getResources().getString(R.string.dev_qrcode) + petDTO.getQr_code());
		}

	}

	public void onTurnOffClick(View view) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(getString(R.string.is_turn_off));

		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);

		// setContentView comes after show so the custom layout replaces the content the dialog
		// installs when it is first shown.
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
				try {
					remoteControlBiz.shutdown(PetSysActivity.this, qrCode, new ResultCallback() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {

							MessageUtil.showToastById(PetSysActivity.this, R.string.shout_down_Success);
						}

						@Override
						public void onError(int status) {
							// A toast appears only for statuses that ApiJsonHandler.isErrorStatus
							// does not flag; flagged statuses get no message here.
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(PetSysActivity.this, R.string.shout_down_fail);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Handles OTA broadcasts for this screen's device only. A non-empty firmware version updates
	 * the label and the cached pet. Any matching broadcast ends the upgrade lock with a success
	 * toast, even when it carries no version.
	 */
	private class DevOtaReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dogchain.dev_ota".equals(intent.getAction())) {

				DevOtaDTO dto = (DevOtaDTO) intent.getSerializableExtra("data");

				if (dto == null || !dto.getDevId().equals(qrCode)) {
					return;
				}

				if (!StringUtil.isEmpty(dto.getFwVer())) {
					tv_fwVer.setText(getResources().getString(R.string.dev_ver) + dto.getFwVer());

					PetDTO petDTO = AppState.findPetByQrCode(qrCode);
					if (petDTO != null) {
						petDTO.setFwVer(dto.getFwVer());
						AppState.updatePet(petDTO);
					}

				}

				successUpSys();
			}
		}
	}

	/**
	 * Toggles both whether the upgrade row can be clicked and its text colour: black when enabled,
	 * grey while locked.
	 */
	private void sysViewEnable(boolean bEnable) {
		if (bEnable) {
			rlPetsysUp.setEnabled(true);
			up_text.setTextColor(getResources().getColor(R.color.black));
		} else {
			rlPetsysUp.setEnabled(false);
			up_text.setTextColor(getResources().getColor(R.color.warm_grey));
		}
	}

	private void initUpSys() {

		// Worked example: a start stored at 1,000,000 with now at 1,120,000 gives 120,000 elapsed,
		// which is under 300,000. The row is disabled and the timeout is posted after 1,000,000 +
		// 300,000 - 1,120,000 = 180,000 ms. A stored 0, either the default or the value written
		// after success, leaves the row enabled.
		long shareTime = SharedPrefUtil.getLong(this, S_SYSUP + qrCode, 0);

		long curTime = System.currentTimeMillis();

		if (curTime - shareTime < SYS_UP_TIME) {
			sysViewEnable(false);
			handler.postDelayed(runnable, shareTime + SYS_UP_TIME - curTime);
		}

	}

	/**
	 * Called only after the upgrade request succeeds; persisting the start time lets initUpSys
	 * restore the lock if the screen is reopened.
	 */
	private void beginUpSys() {
		MessageUtil.showToastById(PetSysActivity.this, R.string.dev_upsys_otaing);

		SharedPrefUtil.putLong(this, S_SYSUP + qrCode, System.currentTimeMillis());

		sysViewEnable(false);

		handler.postDelayed(runnable, SYS_UP_TIME);

	}

	private void successUpSys() {
		MessageUtil.showToastById(PetSysActivity.this, R.string.dev_upsys_success);
		// The pending timeout is removed so it cannot fire later for an upgrade that has already
		// reported back.
		handler.removeCallbacks(runnable);

		sysViewEnable(true);
	}

	private void timeOutUpSys() {
		handler.removeCallbacks(runnable);
		sysViewEnable(true);
	}

	public void onPetSysUpClick(View view) {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(getString(R.string.is_dev_upsys));

		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);

		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
				try {
					remoteControlBiz.upgradeFirmware(PetSysActivity.this, qrCode, new ResultCallback() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {

							beginUpSys();
						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								// Status 2301 gets its own message; any other unflagged status
								// shows a generic failure.
								if (2301 == status) {
									MessageUtil.showToastById(PetSysActivity.this, R.string.dev_upsys_hight);
								} else {
									MessageUtil.showToastById(PetSysActivity.this, R.string.Failure);
								}

							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
