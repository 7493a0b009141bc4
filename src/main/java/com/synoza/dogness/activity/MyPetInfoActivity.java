/*
 * Shows and edits one pet's profile, found by the "qrCode" extra. Name, gender, type and weight
 * are edited in child screens; when any returns RESULT_OK the pet is re-read by qrCode and
 * redrawn. Birthday and avatar are saved here through updatePetByParams, sending the pet id plus
 * one field. Each edit sets RESULT_OK on this screen so its caller can reload, and initData must
 * run first because the handlers read petDTO.
 */
package com.synoza.dogness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PhotoPicker;
import com.synoza.dogness.util2.PhotoPopup;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CircleImageView;
import com.synoza.dogness.zxing.ShowQrcodeActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyPetInfoActivity extends BaseActivity {
	/**
	 * Both values are used as request codes; the second is shared by the nickname, gender, type
	 * and weight screens, which are all handled alike.
	 */
	private final int REQUEST_CODE_UPDATE_BIRTHDAY = 0x69;
	private final int RESULT_CODE_UPDATE_PET_INFO = 0x6a;

	@ViewInject(id = R.id.tv_pet_nick_name)
	private TextView tvNickname;

	@ViewInject(click = "onFacePicClick", id = R.id.civ_item_pet_avatar)
	private CircleImageView civAvatar;

	@ViewInject(id = R.id.tv_pet_birthday)
	private TextView tvPetBirthday;

	@ViewInject(id = R.id.tv_pet_gender)
	private TextView tvGender;

	@ViewInject(id = R.id.tv_pet_weight)
	private TextView tvWeight;

	@ViewInject(id = R.id.tv_pet_type)
	private TextView tvType;

	private PetDTO petDTO;
	private PetBiz petBizImp = PetBiz.getInstance();
	private PhotoPicker pictureSelectUtil = null;

	private String qrCode = "";

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onPetBirthdayClick", id = R.id.rl_pet_birthday)
	private RelativeLayout rlPetBirthday;

	@ViewInject(click = "onNicknameClick", id = R.id.rl_pet_nickname)
	private RelativeLayout rlNickname;

	@ViewInject(click = "onGenderClick", id = R.id.rl_pet_gender)
	private RelativeLayout rlGender;

	@ViewInject(click = "onWightClick", id = R.id.rl_pet_weight)
	private RelativeLayout rlWight;

	@ViewInject(click = "onTypeClick", id = R.id.rl_pet_type)
	private RelativeLayout rlType;

	@ViewInject(click = "onShowQrCodeClick", id = R.id.rl_pet_qr_code)
	private RelativeLayout rlShowQrCode;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_my_pet_info);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.pet_infor);

		Intent intent = getIntent();
		if (null != intent) {
			qrCode = intent.getStringExtra("qrCode");
			petDTO = AppState.findPetByQrCode(qrCode);
			if (petDTO == null) {
				// Without a matching pet the screen closes without a message.
				finish();
				return;
			}
			fillViewData(petDTO);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	public void onBackClick(View v) {
		finish();
	}

	public void onPetBirthdayClick(View v) {
		Intent intent = new Intent(this, TimePickerActivity.class);
		// The current birthday goes out under "time", and the picked one comes back under the same
		// key.
		intent.putExtra("time", petDTO.getBirthday());
		startActivityForResult(intent, REQUEST_CODE_UPDATE_BIRTHDAY);
	}

	public void onNicknameClick(View v) {
		if (petDTO == null) {
			MessageUtil.showToastById(this, R.string.pet_data_miss);
		} else {
			Intent intent = new Intent(this, EditPetNameActivity.class);
			intent.putExtra("petDto", petDTO);
			// The displayed name is sent along with the pet object.
			intent.putExtra("nickName", tvNickname.getText().toString());
			startActivityForResult(intent, RESULT_CODE_UPDATE_PET_INFO);
		}
	}

	public void onGenderClick(View v) {
		Intent intent = new Intent(this, EditGenderActivity.class);
		intent.putExtra("type", "pet");
		intent.putExtra("petDto", petDTO);
		startActivityForResult(intent, RESULT_CODE_UPDATE_PET_INFO);
	}

	public void onTypeClick(View v) {
		Intent intent = new Intent(this, PetTypeActivity.class);
		intent.putExtra("petDto", petDTO);
		intent.putExtra("isAdd", false);
		// oldType is sent only when the type label has text, so an unset type passes none.
		if (!StringUtil.isEmpty(tvType.getText().toString())) {
			intent.putExtra("oldType", tvType.getText().toString());
		}
		startActivityForResult(intent, RESULT_CODE_UPDATE_PET_INFO);
	}

	public void onWightClick(View v) {
		Intent intent = new Intent(this, EditPetWeightActivity.class);
		intent.putExtra("petDto", petDTO);
		startActivityForResult(intent, RESULT_CODE_UPDATE_PET_INFO);
	}

	public void onShowQrCodeClick(View v) {
		Intent intent = new Intent(this, ShowQrcodeActivity.class);

		if (null != petDTO) {
			intent.putExtra("avatarUrl", petDTO.getAvator());
			intent.putExtra("name", petDTO.getName());
			intent.putExtra("tip", getString(R.string.become_my_member));
			// The link is built from ApiConfig.petInfoUrl with the app language and the pet's
			// code, in that order; without a pet the QR screen gets no extras.
			String qrInfor = String.format(ApiConfig.petInfoUrl, DateUtil.getLanguage((Context) this), petDTO.getQr_code());
			intent.putExtra("qrInfor", qrInfor);
			intent.putExtra("number", petDTO.getQr_code());
		}

		startActivity(intent);
	}

	public void onFacePicClick(View v) {
		showChosePicOptionList();// 显示选择头像对话框
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_UPDATE_BIRTHDAY:
			// RESULT_OK is set before the save is tried; a missing time extra falls back to the
			// current time, which passes the future check.
			setResult(RESULT_OK);
			setBirthday(data.getLongExtra("time", System.currentTimeMillis()));
			break;
		case RESULT_CODE_UPDATE_PET_INFO:
			setResult(RESULT_OK);
			petDTO = AppState.findPetByQrCode(qrCode);
			fillViewData(petDTO);
			break;
		// Photo picker results are forwarded. pictureSelectUtil is made when the avatar popup opens,
		// and made again here if the screen was recreated meanwhile.
		case PhotoPicker.REQUEST_CAMERA:
		case PhotoPicker.REQUEST_GALLERY:
		case PhotoPicker.REQUEST_CROP:
			try {
				if (pictureSelectUtil == null) {
					pictureSelectUtil = new PhotoPicker(this, callback2, civAvatar);
				}
				pictureSelectUtil.onActivityResult(requestCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * A birthday later than now is refused with a toast, while one equal to now is accepted. The
	 * id and birthday go as strings, e.g. id 42 and 1500000000000 become "42" and "1500000000000";
	 * the label and petDTO change only on success, and errors leave them as they were.
	 */
	private void setBirthday(final long birthday) {
		long currentTime = System.currentTimeMillis();
		if (birthday > currentTime) {
			MessageUtil.showToastById(this, R.string.birthday_after_today);
			return;
		}

		try {
			PetBiz.getInstance().updatePetByParams(MyPetInfoActivity.this, new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					petDTO.setBirthday(birthday);
					tvPetBirthday.setText(DateUtil.formatDate("yyyy-MM-dd", birthday));
				}

				@Override
				public void onError(int resultCode) {

				}

			}, false, "id", String.valueOf(petDTO.getId()), "birthday", birthday + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fillViewData(PetDTO petDTO) {
		if (petDTO == null) {
			return;
		}
		tvNickname.setText(petDTO.getName());

		String gender = petDTO.getGender();
		// Same rule as the control screen: case-insensitive "male", anything else including null
		// reads as female.
		if (gender != null && gender.equalsIgnoreCase("male")) {
			tvGender.setText(R.string.male);
		} else {
			tvGender.setText(R.string.female);
		}

		tvWeight.setText(petDTO.getWeight() + "kg");

		petDTO.setPetType(this, tvType, true);

		SysApplication.displayImage(
				petDTO.getAvator(),
				this.civAvatar,
				R.drawable.dog_default_avatar
		);

		// The birthday is always formatted, with no check for an unset value.
		tvPetBirthday.setText(DateUtil.formatDate("yyyy-MM-dd", petDTO.getBirthday()));
	}

	/**
	 * Receives the picked image's result string and saves it as the avatar field; on success the
	 * returned object, cast to PetDTO, replaces petDTO, the views redraw, com.dogchain.refreshdog
	 * is broadcast and RESULT_OK is set.
	 */
	private PhotoPicker.Callback2 callback2 = new PhotoPicker.Callback2() {

		@Override
		public void onImageReady(Bitmap bmp, final String result, ImageView ivFacePic) {
			try {
				petBizImp.updatePetByParams(MyPetInfoActivity.this, new ResultCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object obj) {
						petDTO = (PetDTO) obj;
						fillViewData(petDTO);

						Intent intent2 = new Intent("com.dogchain.refreshdog");

						sendBroadcast(intent2);

						setResult(RESULT_OK);
					}

					@Override
					public void onError(int resultCode) {
					}

				}, false, "id", petDTO.getId() + "", "avator", result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Shows the popup anchored to the title view, then makes a new picker bound to callback2 and
	 * the avatar view for each opening, so camera, gallery and crop results reach it.
	 */
	private void showChosePicOptionList() {
		PhotoPopup.getInstance().showPopup(this, null, titleTv);
		pictureSelectUtil = new PhotoPicker(this, callback2, civAvatar);
	}
}
