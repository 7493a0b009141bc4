/*
 * Shows the signed-in user's profile and routes each row to an editor: nickname, phone, email and
 * signature go to EditUserInfoActivity, gender to EditGenderActivity, address to
 * AddAddressActivity, and the avatar to a photo popup whose picker uploads the image.
 * onActivityResult reloads the current user and refreshes the field chosen by the result code. The
 * returned Intent is read only by the picker. The picker lives in a static field so result
 * handling can reach it, and it is cleared in onDestroy. Opening the text editors or the avatar
 * flow sets MeFragment.EDIT_INFO as this screen's result.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.IntervalGate;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PhotoPicker;
import com.synoza.dogness.util2.PhotoPopup;
import com.synoza.dogness.zxing.ShowQrcodeActivity;
import com.synoza.dogness.fragment.MeFragment;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyInfoAcitity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.tv_my_nick)
	private TextView tvNickname;

	@ViewInject(id = R.id.tv_my_gender)
	private TextView tvGender;

	@ViewInject(id = R.id.tv_my_phone)
	private TextView tvPhone;

	@ViewInject(id = R.id.tv_my_email)
	private TextView tvEmail;

	@ViewInject(id = R.id.tv_my_signature)
	private TextView tvSignature;

	@ViewInject(id = R.id.tv_address)
	private TextView tvAddress;

	@ViewInject(id = R.id.civ_item_pet_avatar)
	private ImageView civAvatar;
	@ViewInject(id = R.id.tv_my_account)
	private TextView tvAccount;
	@ViewInject(id = R.id.tv_my_country)
	private TextView tvCountry;

	@ViewInject(click = "onAvatarClick", id = R.id.rl_my_avatar)
	private RelativeLayout rlCivAvatar;
	@ViewInject(click = "onQrCodeClick", id = R.id.rl_qr_code)
	private RelativeLayout rlQrCode;
	@ViewInject(click = "onEditClick", id = R.id.rl_my_nick)
	private RelativeLayout rlNickname;
	@ViewInject(click = "onGenderClick", id = R.id.rl_my_gender)
	private RelativeLayout rlGender;
	@ViewInject(click = "onEditClick", id = R.id.rl_my_phone)
	private RelativeLayout rlPhone;
	@ViewInject(click = "onEditClick", id = R.id.rl_my_email)
	private RelativeLayout rlEmail;
	@ViewInject(click = "onEditClick", id = R.id.rl_my_signature)
	private RelativeLayout rlSignature;
	@ViewInject(click = "onAddressClick", id = R.id.rl_address)
	private RelativeLayout rlAddress;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	private UserDTO userDTO;
	/**
	 * Reached from onActivityResult, which forwards photo results to it; null until
	 * showChosePicOptionList runs and again after onDestroy.
	 */
	public static PhotoPicker pictureSelectUtil = null;

	private UserService userBiz = UserService.getInstance();

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_my_info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureSelectUtil = null;
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.my_info);
		backIbtn.setVisibility(View.VISIBLE);
		userDTO = userBiz.getCurrentUser(this);
		if (userDTO != null) {
			tvAccount.setText(userDTO.getUsername());
			tvCountry.setText(userDTO.getCountry());
			tvNickname.setText(userDTO.getNick_name());
			setGender(userDTO.getGender());
			tvPhone.setText(userDTO.getMobile());
			tvEmail.setText(userDTO.getEmail());
			// Signature and address are set only when non-empty, so an empty value leaves the
			// layout's own text in place.
			if (!TextUtils.isEmpty(userDTO.getSignature())) {
				tvSignature.setText(userDTO.getSignature());
			}
			if (!TextUtils.isEmpty(userDTO.getAddress())) {
				tvAddress.setText(userDTO.getAddress());
			}
			SysApplication.displayImage(userDTO.getAvator(), civAvatar,
					R.drawable.head_other);
		}
	}

	/**
	 * Maps "male" or "female" in any letter case to the localized label; null or any other value
	 * clears the field.
	 */
	public void setGender(String genderStr) {
		if (genderStr != null && genderStr.equalsIgnoreCase("male")) {
			tvGender.setText(R.string.male);
		} else if (genderStr != null && genderStr.equalsIgnoreCase("female")) {
			tvGender.setText(R.string.female);
		} else {
			tvGender.setText("");
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onAvatarClick(View view) {
		showChosePicOptionList();
		// The result is set as soon as the flow opens, whether or not a new picture is saved.
		setResult(MeFragment.EDIT_INFO);
	}

	public void onQrCodeClick(View view) {
		Intent intent = new Intent(this, ShowQrcodeActivity.class);
		intent.putExtra("avatarUrl", userDTO.getAvator());
		intent.putExtra("name", userDTO.getNick_name());
		intent.putExtra("tip", getString(R.string.become_my));
		String qrInfor = "user://" + userDTO.getUsername();
		intent.putExtra("qrInfor", qrInfor);
		intent.putExtra("number", userDTO.getUsername());
		startActivity(intent);
	}

	public void onEditClick(View view) {
		// When IntervalGate.isIntervalPassed returns false, the click does nothing.
		boolean isAllow = IntervalGate.isIntervalPassed();
		if (isAllow) {
			setResult(MeFragment.EDIT_INFO);
			switch (view.getId()) {
			case R.id.rl_my_nick:
				// Nickname and signature pass -1 as the input type, while phone and email pass
				// number and email input types; all four use EDIT_REQUEST_CODE.
				EditUserInfoActivity.startEditUserInfo(this,
						getString(R.string.nick_name), userDTO.getNick_name(),
						getString(R.string.enter_nickname), -1, true, false,
						MyInfoAcitity.EDIT_REQUEST_CODE);
				break;
			case R.id.rl_my_phone:
				EditUserInfoActivity.startEditUserInfo(this,
						getString(R.string.phone), userDTO.getMobile(),
						getString(R.string.enter_phone), InputType.TYPE_CLASS_NUMBER,
						false, false, MyInfoAcitity.EDIT_REQUEST_CODE);
				break;
			case R.id.rl_my_email:
				EditUserInfoActivity.startEditUserInfo(this,
						getString(R.string.email_address), userDTO.getEmail(),
						getString(R.string.enter_email),
						InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false,
						false, MyInfoAcitity.EDIT_REQUEST_CODE);
				break;
			case R.id.rl_my_signature:
				EditUserInfoActivity.startEditUserInfo(this,
						getString(R.string.signature),
						userDTO.getSignature(),
						getString(R.string.enter_signature), -1, true, true,
						MyInfoAcitity.EDIT_REQUEST_CODE);
				break;
			}
		}
	}

	public void onGenderClick(View view) {
		Intent intent = new Intent(this, EditGenderActivity.class);
		intent.putExtra("type", "user");
		intent.putExtra("userDto", userDTO);
		startActivityForResult(intent, EDIT_Gender_REQUEST_CODE);
	}

	public void onAddressClick(View view) {
		Intent intent = new Intent(this, AddAddressActivity.class);
		intent.putExtra("address", userDTO.getAddress());
		startActivityForResult(intent, EDIT_ADDRESS_REQUEST_CODE);
	}

	/**
	 * These values are compared with resultCode in onActivityResult, so a field is refreshed only
	 * when the returned result code equals its value.
	 */
	public static final int EDIT_ADDRESS_REQUEST_CODE = 1003;
	public static final int EDIT_Gender_REQUEST_CODE = 1002;
	public static final int EDIT_REQUEST_CODE = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloaded before the switch so every branch reads the latest current user rather than the
		// copy loaded in initData.
		userDTO = userBiz.getCurrentUser(this);
		switch (resultCode) {
		// Result code 402 closes this screen as well.
		case 402:
			finish();
			break;
		case RESULT_OK:
			try {
				// RESULT_OK is treated as a photo result and handed to the picker with its request
				// code; any exception, including one from a picker that was never created, is
				// caught and printed.
				pictureSelectUtil.onActivityResult(requestCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case EDIT_REQUEST_CODE:
			tvNickname.setText(userDTO.getNick_name());
			tvPhone.setText(userDTO.getMobile());
			tvEmail.setText(userDTO.getEmail());
			tvSignature.setText(userDTO.getSignature());
			break;
		case EDIT_Gender_REQUEST_CODE:
			setGender(userDTO.getGender());
			break;
		case EDIT_ADDRESS_REQUEST_CODE:
			tvAddress.setText(userDTO.getAddress());
			break;

		}
	}

	/**
	 * Shows the photo source popup anchored to the title view and creates the picker that later
	 * receives the activity result; its callback uploads the chosen image.
	 */
	private void showChosePicOptionList() {
		PhotoPopup.getInstance().showPopup(MyInfoAcitity.this,
				null, titleTv);
		pictureSelectUtil = new PhotoPicker(this, new PhotoPicker.Callback2() {
			@Override
			public void onImageReady(Bitmap photo, String base64String,
					ImageView mAvatar) {
				userDTO = userBiz.getCurrentUser(MyInfoAcitity.this);
				try {
					// Only the base64 image is passed; every other profile argument is null.
					userBiz.updateProfile(MyInfoAcitity.this, null,
							base64String, null, null, null, null, null, null,
							null, null, null, new ResultCallback() {
								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(Object data) {
									MessageUtil.showToastById(
											MyInfoAcitity.this,
											R.string.modified_success);
									// The success payload is read as a UserDTO, and its avatar URL
									// is shown, so the displayed picture comes from the server's
									// reply rather than the local bitmap.
									UserDTO dto = (UserDTO) data;
									SysApplication.displayImage(
											dto.getAvator(), civAvatar,
											R.drawable.head_other);

								}

								// Upload failures show nothing and leave the old avatar on screen.
								@Override
								public void onError(int status) {

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, civAvatar);
	}
}
