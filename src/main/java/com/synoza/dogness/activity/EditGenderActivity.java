/*
 * Lets the user pick male or female for a pet, for the signed-in user, or for a caller that only
 * wants the choice back, and acts as soon as a radio button changes. The "type" extra selects the
 * path. "pet" sends the new gender through PetBiz, "user" updates the profile through UserService
 * and stores the returned user, and any other value returns the choice as a "sex" result extra.
 * The previous value, oldSex, preselects a button, and the two update methods skip the request
 * when the pick equals it.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

/**
 * 宠物或用户性别的修改界面
 */
public class EditGenderActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backIbtn;
	private TextView titleTv;
	private RadioGroup radioGroup;
	private RadioButton rbMale, rbFemale;
	private PetDTO petDTO = null;
	private UserDTO userDTO=null;
	/**
	 * Static, so it is shared by every instance of this screen; the change listener writes "male"
	 * or "female" here before either update method reads it.
	 */
	private static String sex = null;
	private UserService userBiz=UserService.getInstance();
	private PetBiz petBizImp = PetBiz.getInstance();
	/**
	 * The value before editing, taken from the passed DTO or the "oldSex" extra; the update
	 * methods compare the new pick against it.
	 */
	private String oldSex=null;
	/**
	 * Replaced by the "type" extra in initData, so the default only lasts until the intent is
	 * read.
	 */
	private String type = "Gender";
	private TextView tvGender;
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_pet_gender);
		
		
	}

	@Override
	protected void initData() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		radioGroup = (RadioGroup) findViewById(R.id.rg_gender);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.gender);
		
		backIbtn.setOnClickListener(this);
		
		// 设置RadioButton的默认值
		rbMale.setChecked(true);
		
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			// equals is called directly on the extra, so callers must always supply "type".
			if(type.equals("pet")){
				petDTO = (PetDTO) intent.getSerializableExtra("petDto");
				oldSex = petDTO.getGender();
			}else if(type.equals("user")){
				tvGender.setText(getString(R.string.choose_my_gender));
				userDTO = (UserDTO) intent.getSerializableExtra("userDto");
				oldSex = userDTO.getGender();
			}else{
				oldSex = intent.getStringExtra("oldSex");
			}
		}
		
		if (oldSex != null) {
			if (StringUtil.isEqual(oldSex, "female")) {
				rbFemale.setChecked(true);
			} else if (StringUtil.isEqual(oldSex,"male")) {
				rbMale.setChecked(true);
			} else {
				rbMale.setChecked(false);
				rbFemale.setChecked(false);
			}
		}
		// Registered only after the preselection above, so those setChecked calls do not trigger a
		// save.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_male counts as female.
				if (checkedId == R.id.rb_male) {
					sex = "male";
				} else {
					sex = "female";
				}
				if(type.equals("pet")){
					updatePetSex();
				}else if(type.equals("user")){
					updateUserSex();
				}else{
					
					// Generic mode: no request is made and the pick goes straight back to the
					// caller.
					Intent data = new Intent(); 
					data.putExtra("sex", sex); 
					
					setResult(RESULT_OK, data);//-1 
					//销毁当前的Activity，销毁后会主动将结果返回给上一个Activity 
					finish();
					
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void updatePetSex() {
		// An unchanged value sends nothing and the screen stays open; e.g. oldSex "female" and a
		// pick of female again.
		if (!StringUtil.isEqual(oldSex,sex)) {
			ResultCallback callBack = new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(int ret) {
					// The toast is shown and the screen closed only when isErrorStatus reports
					// false for ret; otherwise the screen stays silently open.
					if(!ApiJsonHandler.isErrorStatus(ret)){
					MessageUtil.showToastById(EditGenderActivity.this,
							R.string.modified_fail);
					finish();
				}
				}
			};
			try {
				// Only the id and gender are sent, as name/value pairs.
				petBizImp.updatePetByParams(this, callBack, false,"id",
						String.valueOf(petDTO.getId()),
						"gender", sex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	private void updateUserSex() {
		if (!StringUtil.isEqual(oldSex,sex)) {
			ResultCallback callBack = new ResultCallback() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(Object result) {
					UserDTO userDTO = (UserDTO) result;
					userBiz.saveUser(EditGenderActivity.this, userDTO);
					// The result code is MyInfoAcitity.EDIT_Gender_REQUEST_CODE, not RESULT_OK, so
					// the caller must check for that value.
					setResult(MyInfoAcitity.EDIT_Gender_REQUEST_CODE);
					finish();
				}

				@Override
				public void onError(int ret) {
					// Unlike the pet path, the screen stays open after the failure toast.
					if(!ApiJsonHandler.isErrorStatus(ret)){
					MessageUtil.showToastById(EditGenderActivity.this,
							R.string.modified_fail);
				}
				}
			};
			try {
				// The gender goes in the fifth argument slot; null is passed for every other
				// profile field.
				userBiz.updateProfile(EditGenderActivity.this, null, null, null, null, sex, null, null, null, null, null, null, callBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}

}
