/*
 * Builds a new pet's profile from several sub-screens, each opened for a result, then posts it and
 * confirms success. The PetDTO from the launching intent is the shared state: initData fills in
 * defaults, and each result branch writes one field into it and updates the matching label. Saving
 * checks name, type and weight, sends every field plus the avatar's base string, and on success
 * shows a dialog. Pressing OK in that dialog broadcasts the pet's QR code and closes the screen.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PhotoPicker;
import com.synoza.dogness.util2.PhotoPopup;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CircleImageView;
import com.synoza.dogness.widget.ConfirmDialog3;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 添加宠物，完善宠物信息
 *
 */
public class AddPetInfoActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv; // 标题栏标题

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn; // 返回箭头

	@ViewInject(click = "onSaveClick", id = R.id.tv_right)
	private TextView tvSave; // 保存宠物固定资料

	@ViewInject(id = R.id.tv_pet_nick_name)
	private TextView tvName; // 宠物昵称

	@ViewInject(id = R.id.tv_pet_birthday)
	private TextView tvPetBirthday; // 宠物生日

	@ViewInject(id = R.id.tv_pet_gender)
	private TextView tvGender; // 性别

	@ViewInject(id = R.id.tv_pet_weight)
	private TextView tvWeight; // 体重

	@ViewInject(id = R.id.tv_pet_type)
	private TextView tvType; // 宠物类型

	@ViewInject(click = "onAvatarClick", id = R.id.civ_item_pet_avatar)
	private CircleImageView civAvatar; // 宠物头像

	@ViewInject(click = "onNicknameClick", id = R.id.rl_pet_nickname)
	private RelativeLayout rlNickname; // 进入修改呢称

	@ViewInject(click = "onGenderClick", id = R.id.rl_pet_gender)
	private RelativeLayout rlGender; // 选择性别

	@ViewInject(click = "onChooseTypeClick", id = R.id.rl_pet_type)
	private RelativeLayout rlType; // 选择类型

	@ViewInject(click = "onChooseWeightClick", id = R.id.rl_pet_weight)
	private RelativeLayout rlWight; // 选择体重

	@ViewInject(click = "onPetBirthdayClick", id = R.id.rl_pet_birthday)
	private View rlPetBirthday; // 进入修改宠物生日

	/** 修改名字 */
	private static final int REQUEST_CODE_UPDATE_NAME = 10;
	/** 修改性别 */
	private static final int REQUEST_CODE_UPDATE_GENDER = 11;

	// 从宠物类型列表中选择宠物
	private static final int REQUEST_CHOOSE_TYPE = 110;
	/** 选择体重 */
	private static final int REQUEST_CHOOSE_WEIGHT = 112;
	/** 宠物生日页*/
	private static final int REQUEST_CODE_BIRTHDAY = 113;

	/** 前一个页面传递的宠物dto */
	private PetDTO petDTO;

	/**
	 * Stays null until the photo picker's callback delivers an image, and is sent under "avator"
	 * as it stands.
	 */
	private String avatarBaseStr = null;// 头像的base字符串
	/**
	 * Created anew on each avatar tap; onActivityResult forwards camera, gallery and crop results
	 * to it.
	 */
	private PhotoPicker pictureSelectUtil;
	private PetBiz petBizImp = PetBiz.getInstance();
	private UserService userBiz = UserService.getInstance();

	

	/**
	 * 进入修改宠物生日页
	 *
	 * @param v
	 */
	public void onPetBirthdayClick(View v) {
		// The picker opens on the current birthday in milliseconds; its answer comes back under
		// REQUEST_CODE_BIRTHDAY.
		Intent intent = new Intent(this, TimePickerActivity.class);
		intent.putExtra("time", petDTO.getBirthday());
		startActivityForResult(intent, REQUEST_CODE_BIRTHDAY);
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_add_pet_info);
	}

	@Override
	protected void initData() {

		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.registered_pet);
		tvSave.setText(R.string.save);
		tvSave.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		if (intent != null) {
			// Precondition: the launching intent carries a PetDTO under "petDTO", because every
			// line below and every handler dereferences it.
			petDTO = (PetDTO) intent.getSerializableExtra("petDTO");
		}
		// Defaults: gender "male" and a birthday of the current time, so validation never needs to
		// check those two fields, and the labels below show the same values.
		petDTO.setPetType(this, null, false); // 初始化petDTO的pet_type
		petDTO.setBirthday(0);// 初始化petDTO的生日
		petDTO.setGender("male");
		petDTO.setBirthday(System.currentTimeMillis());

		tvPetBirthday.setText(DateUtil.formatDate("yyyy-MM-dd",
				petDTO.getBirthday()));
		tvGender.setText(R.string.male);
		tvWeight.setText(petDTO.getWeight() + "kg");
	}

	/**
	 * Back simply finishes the screen, so every choice not yet saved is lost.
	 */
	@Override
	// 重写返回键
	public void onBackPressed() {
		this.finish();
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	public void onAvatarClick(View view) {
		// 激活popWindow
		PhotoPopup.getInstance().showPopup(this, null, titleTv);
		// The callback puts the picked bitmap on civAvatar and keeps its base string for the save
		// request.
		pictureSelectUtil = new PhotoPicker(this,
				new PhotoPicker.Callback2() {

					@Override
					public void onImageReady(Bitmap photo, String baseString,
							ImageView imageView) {
						imageView.setImageDrawable(new BitmapDrawable(photo));
						avatarBaseStr = baseString;
					}
				}, civAvatar);
	}

	public void onSaveClick(View v) {

		// 判断有没有设置名字，宠物类型和体重
		if (TextUtils.isEmpty(petDTO.getName())) {
			// 名字不能为空
			MessageUtil.showToastById(this, R.string.enter_pet_nickname);
		} else if (TextUtils.isEmpty(petDTO.getPet_type())) {
			// 宠物类型不能为空
			MessageUtil.showToastById(this, R.string.choose_pet_type);
		} else if (TextUtils.isEmpty(petDTO.getWeight())) {
			// 请设置宠物体重
			MessageUtil.showToastById(this, R.string.set_pet_weight);
		} else {
			// 保存宠物完整的信息
			updatePetInfoPost();
		}

	}

	public void onNicknameClick(View v) {
		Intent intent = new Intent(this, EditPetNameActivity.class);
		// The editor starts from the trimmed label text rather than from petDTO.
		intent.putExtra("nickName", tvName.getText().toString().trim());
		startActivityForResult(intent, REQUEST_CODE_UPDATE_NAME);
	}

	public void onGenderClick(View v) {
		Intent intent = new Intent(this, EditGenderActivity.class);
		intent.putExtra("type", "addPet");
		// Passes the current gender so the editor can preselect it.
		intent.putExtra("oldSex", petDTO.getGender());
		startActivityForResult(intent, REQUEST_CODE_UPDATE_GENDER);
	}

	// 选择宠物类型
	public void onChooseTypeClick(View v) {
		Intent intent = new Intent(this, PetTypeActivity.class);
		intent.putExtra("isAdd", true);
		// The old type is passed only after one has been chosen, so the first pick carries no
		// "oldType".
		if (!StringUtil.isEmpty(tvType.getText().toString())) {
			intent.putExtra("oldType", tvType.getText().toString());
		}
		startActivityForResult(intent, REQUEST_CHOOSE_TYPE);
	}

	// 选择宠物体重
	public void onChooseWeightClick(View v) {
		Intent intent = new Intent(this, EditPetWeightActivity.class);
		intent.putExtra("isAdd", true);
		// The weight editor receives the whole DTO.
		intent.putExtra("petDto", petDTO);
		startActivityForResult(intent, REQUEST_CHOOSE_WEIGHT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so cancelling a sub-screen leaves both
		// petDTO and the labels unchanged.
		if (resultCode == RESULT_OK) {
			String name, wt, sex;
			switch (requestCode) {
			// 选择头像图片的返回
			case PhotoPicker.REQUEST_CAMERA:
			case PhotoPicker.REQUEST_GALLERY:
			case PhotoPicker.REQUEST_CROP:
				try {
					pictureSelectUtil.onActivityResult(requestCode, data);
				} catch (Exception e) {// 抛出异常
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_UPDATE_NAME:
				if (resultCode == RESULT_OK) {
					name = data.getStringExtra("name");
					tvName.setText(name);
					petDTO.setName(name);
				}
				break;

			case REQUEST_CODE_UPDATE_GENDER:
				sex = data.getStringExtra("sex");
				petDTO.setGender(sex);
				// Any value other than exactly "male", null included, shows the female label,
				// while petDTO keeps the raw value.
				if (!StringUtil.isEmpty(sex) && sex.equals("male")) {
					tvGender.setText(R.string.male);
				} else {
					tvGender.setText(R.string.female);
				}
				break;

			case REQUEST_CHOOSE_TYPE:
				// 选择了一个宠物类型
				String type = data.getStringExtra("type");
				String typeid = data.getStringExtra("typeid");
				// The DTO stores the type id, while the label shows the display name.
				petDTO.setPet_type(typeid);
				tvType.setText(type);
				break;
			case REQUEST_CHOOSE_WEIGHT:
				wt = data.getStringExtra("weight");
				petDTO.setWeight(wt);
				tvWeight.setText(wt + "kg");
				break;
			case REQUEST_CODE_BIRTHDAY:
				// A missing extra counts as now. A date after the current time is rejected with a
				// toast and the earlier birthday is kept; for example, a pick one day ahead is
				// refused.
				long birthday = data.getLongExtra("time",
						System.currentTimeMillis());
				// 判断是否为过去生日
				if (birthday > System.currentTimeMillis()) {
					MessageUtil.showToastById(this,
							R.string.birthday_after_today);
				} else {
					petDTO.setBirthday(birthday);
					tvPetBirthday.setText(DateUtil.formatDate(
							"yyyy-MM-dd", petDTO.getBirthday()));
				}
				break;
			default:
				break;
			}
		}
	}

	/** 修改宠物资料 */
	private void updatePetInfoPost() {
		try {
			// The current user's id is sent as the pet's owner.
			UserDTO userDTO = userBiz.getCurrentUser(this);
			// After the callback and flag, the request takes alternating key and value strings:
			// id, owner, name, gender, pet_type, weight, birthday in milliseconds, and avator.
			petBizImp.updatePetByParams(this, new ResultCallback() {

				@Override
				public void onSuccess(Object responseObject) {
					// 保存宠物资料成功
					myFinish();
				}

				@Override
				public void onError(int statusCode) {
					// This toast appears only when ApiJsonHandler.isErrorStatus returns false for
					// the code; otherwise nothing is shown here.
					if (!ApiJsonHandler.isErrorStatus(statusCode)) {
						// 添加宠物失败
						MessageUtil.showToastById(
								AddPetInfoActivity.this,
								R.string.add_pet_fail);
					}
				}

				@Override
				public void onStart() {

				}
			}, false, "id", petDTO.getId() + "", "owner",
					userDTO.getId() + "", "name", petDTO.getName(), "gender",
					petDTO.getGender(), "pet_type", petDTO.getPet_type(),
					"weight", petDTO.getWeight(), "birthday",
					petDTO.getBirthday() + "", "avator", avatarBaseStr);
		} catch (Exception e) {
			// An exception while building the request is only printed, so the user gets no
			// message.
			e.printStackTrace();
		}
	}

	/** 添加成功后弹窗提示，确认后发出广播并关闭页面 */
	private void myFinish() {
		final ConfirmDialog3 confirmOneBtnDialog = new ConfirmDialog3(AddPetInfoActivity.this);
		// The dialog cannot be cancelled, so OK is the only way out and it always sends the
		// broadcast.
		confirmOneBtnDialog.setDialogCancelable(false);
		confirmOneBtnDialog.showDialog(
				getString(R.string.add_pet_success), "",
				getString(R.string.ok), false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Receivers get the "qrCode" extra only when the DTO has a non-empty QR
						// code.
						Intent intent = new Intent("com.dogchain.add_pet_success");
						if (petDTO != null
								&& !TextUtils.isEmpty(petDTO.getQr_code())) {
							intent.putExtra("qrCode", petDTO.getQr_code());
						}
						sendBroadcast(intent);
						confirmOneBtnDialog.dismissDialog();
						finish();
					}
				});
	}
}
