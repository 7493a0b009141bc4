/*
 * A single-field editor for the user's profile: nickname, phone, email or signature. Callers open
 * it through startEditUserInfo. The "name" extra is both the screen title and the selector, and it
 * is matched against localized string resources. Save trims the text, rejects empty input and
 * checks the phone or email format. It then sends only that field through
 * UserService.updateProfile and, on success, stores the returned user and finishes with
 * MyInfoAcitity.EDIT_REQUEST_CODE. An optional watcher caps the nickname and signature length.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ClearEditText;

/**
 * 用户信息修改
 */
public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backIbtn;

	private TextView titleTv, tvSave, showTip;

	private ClearEditText editText;
	/**
	 * Holds the field label; it must equal the getString text of one of the handled resources
	 * exactly, or nothing is saved.
	 */
	private String name;// 标志
	/**
	 * Attached only when the "isTextListen" extra is true.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = editText.getText().toString().trim();
			if (name.equals(getString(R.string.nick_name))) {
				// Length is checked on the trimmed text, but the cut keeps the first 20 characters
				// of the raw text. The setText call runs this watcher again, and the shortened
				// text no longer passes the check.
				if (content.length() > 20) {
					editText.setText(s.subSequence(0, 20));
					editText.setSelection(editText.getText().length());
					MessageUtil
							.showToastById(EditUserInfoActivity.this, R.string.character_length_limit_20);
				}
			} else if (name.equals(getString(R.string.signature))) {
				if (content.length() > 30) {
					// For over 30 characters, the character at index 29 decides the cut. A
					// character that is not wide keeps 29 characters, and a wide one keeps 30.
					char c = editText.getText().charAt(29);
					if (!StringUtil.isWideChar(c)) {
						editText.setText(s.subSequence(0, 29));
					} else {
						editText.setText(s.subSequence(0, 30));
					}
					editText.setSelection(editText.getText().length());
					MessageUtil.showToastById(EditUserInfoActivity.this,
							R.string.character_length_limit_30);
				}
			}
		}
	};

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_user_name);

	}

	/**
	 * nickName is the current value (null shows an empty field); the editText argument is the tip
	 * text; an inputType of -1 keeps the layout's input type.
	 */
	public static void startEditUserInfo(Activity context, String name,
			String nickName, String editText, int inputType,boolean isTextListen,boolean isEmojiEnable,int requestcode) {
		// Keys are read back in initData, where the defaults are isTextListen false, isEmojiEnable
		// true and inputType -1.
		Intent intent = new Intent(context, EditUserInfoActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("nickName", nickName);
		intent.putExtra("editText", editText);
		intent.putExtra("inputType", inputType);
		intent.putExtra("isTextListen", isTextListen);
		intent.putExtra("isEmojiEnable", isEmojiEnable);
		context.startActivityForResult(intent,requestcode);
	}

	@Override
	protected void initData() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		tvSave = (TextView) findViewById(R.id.tv_right);
		showTip = (TextView) findViewById(R.id.tv_show_tip);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		editText = (ClearEditText) findViewById(R.id.et_edit);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		String nickName = intent.getStringExtra("nickName");
		String editTextString = intent.getStringExtra("editText");
		boolean isTextListen = intent.getBooleanExtra("isTextListen", false);
		boolean isEmojiEnable = intent.getBooleanExtra("isEmojiEnable", true);
		int inputType = intent.getIntExtra("inputType", -1);
		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.save);
		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setOnClickListener(EditUserInfoActivity.this);
		tvSave.setOnClickListener(EditUserInfoActivity.this);
		// Called only with true; a false extra leaves the widget's own emoji setting.
		if(isEmojiEnable){
			editText.setEmojiEnable(isEmojiEnable);
		}
		titleTv.setText(name);
		editText.setText(nickName);
		// Puts the cursor after the prefilled text.
		editText.setSelection(editText.length());
		showTip.setText(editTextString);
		if(isTextListen){
		editText.addTextChangedListener(textWatcher);}
		if (inputType != -1) {
			editText.setInputType(inputType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			// Whitespace-only input counts as empty, and no request is sent.
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				MessageUtil.showToast(this, getString(R.string.cant_empty));
			} else {
				updateUserInfoPost(editText.getText().toString().trim());
			}
			break;
		}
	}

	/**
	 * 编辑用户信息
	 */
	private void updateUserInfoPost(String nameText) {
		final UserService userBiz=UserService.getInstance();
		ResultCallback uiCallBack = new ResultCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object result) {
				// The result is cast to UserDTO and stored locally before the screen closes.
				UserDTO userDTO = (UserDTO) result;
				userBiz.saveUser(EditUserInfoActivity.this, userDTO);
				// The result code is MyInfoAcitity.EDIT_REQUEST_CODE, not RESULT_OK, so the caller
				// must check for that value.
				setResult(MyInfoAcitity.EDIT_REQUEST_CODE);
				finish();
			}

			// A failure is silent and the screen stays open.
			@Override
			public void onError(int ret) {

			}
		};
		try {
			// The label selects which updateProfile slot carries the text: first for nickname,
			// third for phone, fourth for email, tenth for signature. All other slots are null,
			// and an unmatched label sends nothing.
			if (name.equals(getString(R.string.nick_name))) {
				// 姓名
				
				userBiz.updateProfile(EditUserInfoActivity.this, nameText, null, null, null, null, null, null, null, null, null, null, uiCallBack);
			} else if (name.equals(getString(R.string.phone))) {
				// 手机
				if(!StringUtil.isPhone(nameText)){
					// An invalid phone number is only reported; the screen stays open for
					// correction.
					MessageUtil.showToastById(
							EditUserInfoActivity.this,R.string.error_phone);
				}else{
					userBiz.updateProfile(EditUserInfoActivity.this, null, null, nameText, null, null, null, null, null, null, null, null, uiCallBack);
				}
			} else if (name.equals(getString(R.string.email_address))) {
				// 邮箱
				if(!StringUtil.isEmail(nameText)){
					// An invalid email is only reported, and no request is sent.
					MessageUtil.showToastById(
							EditUserInfoActivity.this,
							R.string.error_emails);
				}else{
					userBiz.updateProfile(EditUserInfoActivity.this, null, null, null, nameText, null, null, null, null, null, null, null, uiCallBack);
					}
			} else if (name.equals(getString(R.string.signature))) {
				//签名
				userBiz.updateProfile(EditUserInfoActivity.this, null, null, null, null, null, null, null, null, null, nameText, null, uiCallBack);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
