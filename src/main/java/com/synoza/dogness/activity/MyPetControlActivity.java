/*
 * Shows one pet's control screen: the pet is looked up by the "qrCode" extra, and its name,
 * avatar, sex, type, weight and deadline are drawn. Most rows open a further screen for track,
 * fence, alerts, voice, device settings, members or editing, and the delete row removes the pet.
 * qrCode and petDTO are set in initData and read by the click handlers, so initData must run
 * before them. A per-user map display flag is kept in shared preferences and broadcast on change,
 * and an overdue-payment dialog may appear on entry. Deleting returns PetListFragment.DEL_MY_PET
 * with the device code to the caller.
 */
package com.synoza.dogness.activity;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.FriendMessageManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.FriendMessageDTO;
import com.synoza.dogness.dto.Permission;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PermissionHelper;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.widget.CircleImageView;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.fragment.PetListFragment;

import java.text.SimpleDateFormat;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyPetControlActivity extends BaseActivity {
	/**
	 * Supplies the user id that, joined to the pet's code, keys the stored map display flag.
	 */
	private UserService userBiz = UserService.getInstance();
	private PetDTO petDTO;

	@ViewInject(id = R.id.pet_type)
	private TextView tvPetType;

	@ViewInject(id = R.id.tb_display_map)
	private ToggleButton tbDiaplay;

	@ViewInject(id = R.id.pet_weight)
	private TextView tvPetWeight;

	/**
	 * Device code from the launching intent; it is the key passed to most child screens and used
	 * to reload petDTO.
	 */
	private String qrCode = "";

	@ViewInject(id = R.id.tv_pet_name)
	private TextView tvPetName;

	@ViewInject(id = R.id.avatar_back)
	private ImageView ivAvatorBack;

	@ViewInject(id = R.id.tv_deadline)
	private TextView tvDeadline;

	@ViewInject(id = R.id.pet_sex)
	private ImageView ivPetSex;

	@ViewInject(click = "onDeletePetClick", id = R.id.rl_delete_pet)
	private View viewDeletePet;
	@ViewInject(click = "onFenceSetingClick", id = R.id.rl_fence_seting)
	private RelativeLayout rlfenceSeting;

	@ViewInject(click = "onFenceAlertClick", id = R.id.rl_fence_alert)
	private RelativeLayout rlfenceAlert;

	@ViewInject(click = "onPetEditInforClick", id = R.id.civ_item_pet_avatar)
	private CircleImageView civAvatar;

	@ViewInject(click = "onVoiceSetingClick", id = R.id.rl_voice_seting)
	private LinearLayout rlvoiceSeting;

	@ViewInject(click = "onDeviceSettingClick", id = R.id.rl_device_setting)
	private RelativeLayout rlDeviceSetting;

	@ViewInject(click = "onMembersClick", id = R.id.rl_pet_members)
	private RelativeLayout rlMembers;

	@ViewInject(click = "onPetTrackClick", id = R.id.rl_pet_track)
	private RelativeLayout rlPetTrack;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_my_pet_control);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (null != intent) {
			qrCode = intent.getStringExtra("qrCode");
			petDTO = AppState.findPetByQrCode(qrCode);
			// A missing pet ends the screen before views are filled, the deadline check runs or
			// the toggle listener is attached.
			if (petDTO == null) {
				MessageUtil.showToastById(this, R.string.data_missing);
				finish();
				return;
			}
			fillViewData(petDTO);
		}
		// Runs after fillViewData, so petDTO is set by the time the overdue dialog reads its name.
		setDeadline(qrCode);
		// The preference key is "SHOW" + qrCode + user id, e.g. qrCode "A1" and user 7 give
		// "SHOWA17"; the default true means a pet never toggled starts with the map display on.
		String petName = qrCode + String.valueOf(userBiz.getUserId(this));
		boolean isShow = SharedPrefUtil.getBoolean(this, "SHOW" + petName, true);
		tbDiaplay.setChecked(isShow);
		// The listener is attached after setChecked, so restoring the stored state neither writes
		// it back nor sends a refresh broadcast.
		setOnListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setOnListener() {
		tbDiaplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Rebuilds the same key as initData from the pet's own code, stores the new state,
				// then broadcasts com.dogchain.refreshonepet carrying that code under "qrcode".
				String petName = petDTO.getQr_code() + String.valueOf(userBiz.getUserId(MyPetControlActivity.this));
				SharedPrefUtil.putBoolean(MyPetControlActivity.this, "SHOW" + petName, isChecked);
				Intent intentDate = new Intent("com.dogchain.refreshonepet");
				intentDate.putExtra("qrcode", petDTO.getQr_code());
				sendBroadcast(intentDate);

			}
		});
	}

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	public void onBackClick(View v) {
		finish();
	}

	public void onPetTrackClick(View v) {
		// The track screen gets the pet's id, weight, name and avatar rather than the qrCode used
		// by the other rows.
		Intent intent = new Intent(this, TrackActivity.class);
		intent.putExtra("pid", petDTO.getId());
		intent.putExtra("pidWeight", petDTO.getWeight());
		intent.putExtra("petName", petDTO.getName());
		intent.putExtra("petAvator", petDTO.getAvator());
		startActivity(intent);
	}

	public void onFenceSetingClick(View v) {
		int version = AppState.checkFirmwareVersion(petDTO);
		// A firmware check result of 0 blocks the fence screen with an incompatibility toast; any
		// other value lets it open.
		if (version == 0) {
			MessageUtil.showToastById(this, R.string.dev_no_compatible);
			return;
		}
		Intent intent = new Intent(this, FenceSetingActivity.class);
		intent.putExtra("qrCode", qrCode);
		startActivity(intent);
	}

	private void checkPermission() {
		// Opens the voice screen only when RECORD_AUDIO is granted; a refusal shows a toast and
		// nothing opens.
		PermissionHelper.forActivity(this).setPermission(new Permission(new String[] { Manifest.permission.RECORD_AUDIO }) {
			@Override
			public void onApplyResult(boolean isAllow) {
				if (isAllow) {
					Intent intent = new Intent(MyPetControlActivity.this, PetVoiceActivity.class);
					intent.putExtra("qrCode", qrCode);
					startActivity(intent);
				} else {
					MessageUtil.showToastById(MyPetControlActivity.this, R.string.need_recode_permissions);
				}
			}
		}).requestPermissions(this, true);
	}

	public void onVoiceSetingClick(View v) {
		// Firmware is checked before the permission request, so an incompatible device never
		// triggers the microphone prompt.
		int version = AppState.checkFirmwareVersion(petDTO);
		if (version == 0) {
			MessageUtil.showToastById(this, R.string.dev_no_compatible);
			return;
		}
		checkPermission();
	}

	public void onFenceAlertClick(View v) {

		// Alert settings open without the firmware check that the fence, voice and device rows
		// apply.
		Intent intent = new Intent(this, PetAlertSetActivity.class);
		intent.putExtra("qrCode", qrCode);
		startActivity(intent);
	}

	public void onDeviceSettingClick(View v) {
		// Same firmware gate as the fence and voice rows.
		int version = AppState.checkFirmwareVersion(petDTO);
		if (version == 0) {
			MessageUtil.showToastById(this, R.string.dev_no_compatible);
			return;
		}
		Intent intent = new Intent(this, PetSysActivity.class);
		intent.putExtra("qrCode", qrCode);
		startActivity(intent);
	}

	public void onPetEditInforClick(View v) {
		Intent intent = new Intent(this, MyPetInfoActivity.class);
		intent.putExtra("qrCode", qrCode);
		// On RESULT_OK the pet is re-read and redrawn in onActivityResult.
		startActivityForResult(intent, REQUEST_MYPET_INFO);
	}

	public void onMembersClick(View v) {
		Intent intent = new Intent(this, ContactPermissionActivity.class);
		intent.putExtra("qrCode", qrCode);
		// On RESULT_OK from the members screen this screen refreshes listeners and closes.
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	/**
	 * Request codes matched in onActivityResult; a RESULT_OK for any other code is ignored.
	 */
	private static final int REQUEST_MYPET_INFO = 108;
	private static final int REQUEST_CONTACT = 109;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that does not return RESULT_OK changes nothing, whatever the request
		// code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_MYPET_INFO:
			// Re-reads the pet by qrCode instead of keeping the old object, redraws, and reports
			// RESULT_OK to this screen's own caller.
			petDTO = AppState.findPetByQrCode(qrCode);
			fillViewData(petDTO);
			setResult(RESULT_OK);
			break;
		case REQUEST_CONTACT:
			// After a member change the screen broadcasts com.dogchain.refreshdog and closes
			// instead of redrawing.
			Intent intentDate = new Intent("com.dogchain.refreshdog");
			sendBroadcast(intentDate);
			finish();
			break;
		}
	}

	/**
	 * Draws the pet into the views; a null pet leaves them untouched.
	 */
	private void fillViewData(PetDTO petDTO) {
		if (petDTO == null) {
			return;
		}

		// A deadline of 0 leaves tvDeadline as it was; any other value is formatted as epoch
		// milliseconds to yyyy-MM-dd in the device time zone.
		if (petDTO.getDeadline() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			tvDeadline.setText(sdf.format(petDTO.getDeadline()));
		}

		SysApplication.displayBlurredImage(
				petDTO.getAvator(),
				civAvatar,
				R.drawable.dog_default_avatar,
				ivAvatorBack
		);

		tvPetName.setText(petDTO.getName());

		String gender = petDTO.getGender();
		// Matching is case-insensitive, so "Male" counts; null or any other value shows the female
		// icon.
		if (gender != null && gender.equalsIgnoreCase("male")) {
			ivPetSex.setImageResource(R.drawable.sex_male);
		} else {
			ivPetSex.setImageResource(R.drawable.sex_fmale);
		}
		petDTO.setPetType(this, tvPetType, true);
		tvPetWeight.setText(petDTO.getWeight() + "kg");
		// The voice row is shown only when the product id contains PW300S, and this is recomputed
		// on every redraw.
		if (petDTO.getProductId().contains("PW300S")) {
			rlvoiceSeting.setVisibility(View.VISIBLE);
		} else {
			rlvoiceSeting.setVisibility(View.GONE);
		}
	}

	private FriendMessageManager friendMessage = FriendMessageManager.getInstance();

	/**
	 * No record for the device code means nothing happens; a record past its deadline shows the
	 * payment dialog and broadcasts com.dogchain.completeddeadline with the code as devId.
	 */
	public void setDeadline(String qr) {
		if (friendMessage.getByDevId(getApplicationContext(), qr) == null) {
			return;
		}
		FriendMessageDTO friendMessageDTO = friendMessage.getByDevId(getApplicationContext(), qr);
		if (friendMessageDTO.isDeadline()) {
			showDialog();
			Intent intent1 = new Intent("com.dogchain.completeddeadline");
			intent1.putExtra("devId", qr);
			sendBroadcast(intent1);
		}
	}

	private void showDialog() {
		// Non-cancellable, so the user must pick a button: cancel only closes the dialog, pay
		// opens PayListActivity and closes this screen.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View viewDialog = LayoutInflater.from(MyPetControlActivity.this).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);

		tvTitle.setText(getString(R.string.pay_overdue, petDTO.getName()));
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.pay);
		// Content is set after show(), since showing the AlertDialog installs its own layout and
		// would replace a view set earlier.
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPetControlActivity.this, PayListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void onDeletePetClick(View v) {
		// Only confirm sends the delete request; cancel does nothing.
		ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onConfirm(View v) {
				deletePetPost(petDTO.getId(), petDTO.getQr_code());
			}

			@Override
			public void onCancel(View v) {
			}
		});
		// The message puts the pet's name above the delete_info text, separated by a blank line.
		confirmDialog2.show(getString(R.string.delete2), petDTO.getName() + "\n\n" + getString(R.string.delete_info), getString(R.string.cancel), getString(R.string.ok));
	}

	/**
	 * On success returns PetListFragment.DEL_MY_PET with the device code as devId and closes; only
	 * network and timeout errors show a toast, other codes pass silently.
	 */
	private void deletePetPost(long id, final String devId) {
		try {
			PetBiz.getInstance().deletePet(MyPetControlActivity.this, id, new ResultCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object obj) {
					Intent intent = new Intent();
					intent.putExtra("devId", devId);
					setResult(PetListFragment.DEL_MY_PET, intent);

					finish();
				}

				@Override
				public void onError(int resultCode) {
					switch (resultCode) {
					case ERROR_NET:
						MessageUtil.showToastById(MyPetControlActivity.this, R.string.net_error);
						break;
					case ERROR_TIMEOUT:
						MessageUtil.showToastById(MyPetControlActivity.this, R.string.net_time_out);
						break;
					}
				}

			});
		} catch (Exception e) {
			// An exception while starting the request is only printed and the screen stays open.
			e.printStackTrace();
		}
	}
}
