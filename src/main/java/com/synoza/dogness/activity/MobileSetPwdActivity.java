/*
 * Collects a new password for a mobile account, checks the two entries against each other and a
 * length rule, then passes the account, password, country and isRegister flag to
 * SmsVerifyActivity. When that screen returns RESULT_OK, this one returns RESULT_OK too and
 * closes, so the outcome travels back to whoever started it.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class MobileSetPwdActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(id = R.id.pwd)
	private EditText etPwd;
	@ViewInject(id = R.id.et_new_password_confirm)
	private EditText etPwdConfirm;
	@ViewInject(click = "onNextStepClick", id = R.id.btn_next_step)
	private Button btnNextStep;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	private String account = "";
	private boolean isRegister = false;
	private CountryDTO countryDTO;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_mob_password);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		isRegister = intent.getBooleanExtra("isRegister", false);
		countryDTO = (CountryDTO) intent.getSerializableExtra("country");
		// Without an account or a country there is nothing to pass on, so the screen closes at
		// once.
		if (account == null || countryDTO == null) {
			finish();
		} else {
			tvTitle.setText(R.string.set_password);
			backIbtn.setVisibility(View.VISIBLE);
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Checks run in order and only the first failing rule is toasted; after trimming, the length
	 * must be 8 to 16 characters, so "abcd1234" passes while a 7- or 17-character password is
	 * rejected.
	 */
	private boolean checkPasswords(String newPassword, String confirmPwd) {
		boolean bol = false;
		newPassword = newPassword.trim();
		confirmPwd = confirmPwd.trim();

		if (StringUtil.isEmpty(newPassword)) {
			MessageUtil.showToastById(this, R.string.input_new_password);
		} else if (newPassword.length() < 8) {
			MessageUtil.showToastById(this, R.string.password_short);
		} else if (newPassword.length() > 16) {
			MessageUtil.showToastById(this, R.string.password_long);
		} else if (StringUtil.isEmpty(confirmPwd)) {
			MessageUtil.showToastById(this, R.string.input_new_password_again);
		} else if (!newPassword.equals(confirmPwd)) {
			MessageUtil.showToastById(this, R.string.new_password_different);
		} else {
			bol = true;
		}
		return bol;
	}

	public void onNextStepClick(View view) {
		String newPassword = etPwd.getText().toString().trim();
		String confirmPwd = etPwdConfirm.getText().toString().trim();
		// The trimmed password, not the raw field text, is what gets sent on.
		if (checkPasswords(newPassword, confirmPwd)) {
			SmsVerifyActivity.naviActivity(this, account, newPassword,
					countryDTO, isRegister, REQUEST_SMS);
		}
	}
	
	/**
	 * Request code for the SMS step, matched in onActivityResult.
	 */
	private final int REQUEST_SMS = 0x88;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the SMS step, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SMS) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
