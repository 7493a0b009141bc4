/*
 * Shows each pet's firmware version with an upgrade button, sends upgrade requests, and keeps a
 * pet's button disabled while its upgrade is assumed to be running. Progress is tracked per device
 * in shared preferences: beginUpSys stores the start time under S_SYSUP plus the QR code,
 * isDevUping treats a start within the last ten minutes as still running, and
 * successSysupSharedPre resets the time to 0. The list reloads from AppState when its pet-list
 * listener fires or when the "com.dogchain.dev_ota" broadcast arrives; the receiver is registered
 * in onCreate, the listener in initData, and both are removed in onDestroy.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.DevOtaDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.DensityUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CustomeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DevUpSysActivity extends BaseActivity {
	/**
	 * 10 * 60 * 1000 = 600000 ms, the window during which a started upgrade counts as running.
	 */
	private static final long SYS_UP_TIME = 10 * 60 * 1000;
	/**
	 * Key prefix for the per-device upgrade start time; the device QR code is appended to it.
	 */
	public static final String S_SYSUP = "upsys_";

	@ViewInject(id = R.id.pets)
	private CustomeListView petLv;

	@ViewInject(click = "onBackClick", id = R.id.dev_cancel)
	private Button cancelBtn;

	private List<PetDTO> petDTOList = new ArrayList<PetDTO>();
	private BaseListAdapter<PetDTO> petUpAdapter;
	private BroadcastReceiver receiver = new PetUpReceiver();

	/**
	 * Resets the stored upgrade start time of the device to 0.
	 */
	public static void successSysupSharedPre(Context context, DevOtaDTO devOtaDTO) {
		if (devOtaDTO == null || StringUtil.isEmpty(devOtaDTO.getDevId())) {
			return;
		}
		String qrcode = devOtaDTO.getDevId();
		// Storing 0 makes isDevUping false at once, since the current time is far more than ten
		// minutes past 0.
		SharedPrefUtil.putLong(context, S_SYSUP + qrcode, 0);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_dev_up_sys);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dogchain.dev_ota");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		AppState.removeListener(petListUpCallback);
	}

	@Override
	protected void initData() {
		petDTOList.addAll(AppState.getPets());
		petUpAdapter = new BaseListAdapter<PetDTO>(this, petDTOList, R.layout.item_pet_up_sys) {

			@Override
			public void bindView(ViewHolder helper, final PetDTO item, int position) {
				helper.loadImageOrDefault(R.id.civ_item_pet_avatar, item.getAvator(), R.drawable.dog_default_avatar);
				helper.setText(R.id.tv_pet_name, item.getName());
				helper.setText(R.id.tv_pet_ver, item.getFwVer());

				// A result of 2 shows the lastVer label and hides the button; any other result
				// shows the button, enabled only when no upgrade started in the last ten minutes.
				if (AppState.checkFirmwareVersion(item) == 2) {
					helper.findView(R.id.lastVer).setVisibility(View.VISIBLE);
					helper.findView(R.id.btn_up_sys).setVisibility(View.GONE);
				} else {
					helper.findView(R.id.btn_up_sys).setVisibility(View.VISIBLE);
					helper.findView(R.id.lastVer).setVisibility(View.GONE);

					if (isDevUping(item.getQr_code())) {
						helper.findView(R.id.btn_up_sys).setEnabled(false);
					} else {
						helper.findView(R.id.btn_up_sys).setEnabled(true);

						helper.findView(R.id.btn_up_sys).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onPetSysUpClick(item.getQr_code());
							}
						});
					}
				}
			}
		};
		petLv.setAdapter(petUpAdapter);
		int pxHeight = DensityUtil.dp2px(this, 320);
		petLv.setMaxHeight(pxHeight);
		AppState.addListener(petListUpCallback);
		setCancelBtnText();
	}

	/**
	 * Returns true as soon as one pet with a check result other than 2 has a start time inside the
	 * window; pets with result 2 are skipped even if a time was stored.
	 */
	private boolean hasDevUping() {

		for (int i = 0; i < petDTOList.size(); i++) {
			PetDTO item = petDTOList.get(i);
			if (AppState.checkFirmwareVersion(item) != 2) {
				if (isDevUping(item.getQr_code())) {
					return true;
				}
			}
		}

		return false;
	}

	private void setCancelBtnText() {

		if (hasDevUping()) {
			// While any upgrade is running the dismiss button gets the pet_up_sys_background
			// label; it still only finishes the activity.
			cancelBtn.setText(R.string.pet_up_sys_background);
		} else {
			cancelBtn.setText(R.string.cancel);
		}
	}

	public void onBackClick(View v) {
		DevUpSysActivity.this.finish();
	}

	private ResultCallback petListUpCallback = new ResultCallback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object result) {
			petDTOList.clear();
			petDTOList.addAll(AppState.getPets());
			petUpAdapter.setData(petDTOList);
		}

		@Override
		public void onError(int errorCode) {

		}
	};

	// check sys up time.if dev sys up time < 10 min
	private boolean isDevUping(String qrcode) {
		// A missing key reads as 0, so a device never upgraded counts as idle. Example: a start
		// stored 120000 ms ago gives 120000 < 600000, so true; once more than 600000 ms pass it is
		// false.
		long shareTime = SharedPrefUtil.getLong(this, S_SYSUP + qrcode, 0);
		long curTime = System.currentTimeMillis();
		return curTime - shareTime < SYS_UP_TIME;
	}

	private void onPetSysUpClick(final String qrCode) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(getString(R.string.is_dev_upsys));
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);

		// setContentView comes after show because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.show();

		dialog.setContentView(viewDialog);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				try {
					DeviceManager.getInstance().upgradeFirmware(DevUpSysActivity.this, qrCode, new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object result) {
							beginUpSys(qrCode);
						}

						@Override
						public void onError(int errorCode) {
							if (!ApiJsonHandler.isErrorStatus(errorCode)) {
								// Error code 2301 gets its own dev_upsys_hight message and other
								// codes the generic failure text, both only when isErrorStatus
								// returns false.
								if(2301 == errorCode){
									MessageUtil.showToastById(DevUpSysActivity.this, R.string.dev_upsys_hight);
								}else{
									MessageUtil.showToastById(DevUpSysActivity.this, R.string.Failure);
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

	private void beginUpSys(String qrCode) {
		MessageUtil.showToastById(DevUpSysActivity.this, R.string.dev_upsys_otaing);
		// The start time is saved before setData, so the rebound rows read it, this device's
		// button turns disabled at once and the cancel label updates.
		SharedPrefUtil.putLong(DevUpSysActivity.this, S_SYSUP + qrCode, System.currentTimeMillis());
		petUpAdapter.setData(petDTOList);
		setCancelBtnText();
	}

	private class PetUpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads pets and the cancel label when the broadcast arrives; stored start times are
			// left unchanged here.
			if ("com.dogchain.dev_ota".equals(intent.getAction())) {
				petDTOList.clear();
				petDTOList.addAll(AppState.getPets());
				petUpAdapter.setData(petDTOList);
				setCancelBtnText();
			}
		}
	}

}
