/*
 * Final step of account registration. It takes the account and country passed in by the previous
 * screen, collects a password twice and checks it locally. It then asks the server whether the
 * account is already known, and registers it only if that lookup fails with status 2001. initData
 * must run first so that account and countryDTO are set. From there onNextStepClick runs
 * checkPasswords, then IsRegisterPost, and only that method's error callback calls registerPost. A
 * successful registration saves the returned domain and the credentials and sets RESULT_OK; for
 * accounts that are not phone numbers it also shows a dialog that closes the screen.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util.LoginSaveManager;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 输入密码
 */
public class EmailSetPwdActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(id = R.id.pwd)
	private EditText etPwd;
	@ViewInject(id = R.id.et_new_password_confirm)
	private EditText etPwdConfirm;
	@ViewInject(click = "onNextStepClick", id = R.id.btn_next_step)
	private Button btnNextStep;
	
	/**
	 * Both values come from the launching Intent. If either is missing, initData closes the
	 * screen.
	 */
	private String account = null;
	private CountryDTO countryDTO = null;
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_email_password);
	}

	@Override
	protected void initData() {
		tvTitle.setText(R.string.register);
		backIbtn.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		this.account = intent.getStringExtra("account");
		this.countryDTO = (CountryDTO) intent.getSerializableExtra("country");
		if (account == null || countryDTO == null) {
			finish();
		}
	}

	public void onBackClick(View v) {
		finish();
	}
	
	/**
	 * The checks run in a fixed order, and only the first failing rule shows a toast and returns
	 * false. Length is counted after trimming, and 8 to 16 characters pass: a 7-character entry
	 * gets password_short and a 17-character one gets password_long. The method returns true only
	 * when the confirmation matches exactly, case included.
	 */
	private boolean checkPasswords(String s1, String s2) {
		boolean flag = false;

		String newPassword = s1.trim();
		String confirmPwd = s2.trim();
		if (StringUtil.isEmpty(newPassword)) {
			MessageUtil.showToastById(this, R.string.input_new_password);
		}else if(newPassword.length() < 8){
			MessageUtil.showToastById(this, R.string.password_short);
		}else if(newPassword.length() > 16){
			MessageUtil.showToastById(this, R.string.password_long);
		} else if (StringUtil.isEmpty(confirmPwd)) {
			MessageUtil.showToastById(this, R.string.input_new_password_again);
		} else if (!newPassword.equals(confirmPwd)) {
			MessageUtil.showToastById(this, R.string.new_password_different);
		} else {
			flag = true;
		}
		return flag;
	}
	
	public void onNextStepClick(View v) {
		// Both values are trimmed here, so surrounding spaces are never sent. The second trim
		// inside checkPasswords changes nothing.
		String newPassword = etPwd.getText().toString().trim();
		String confirmPwd = etPwdConfirm.getText().toString().trim();
		if (checkPasswords(newPassword, confirmPwd)) {
			IsRegisterPost(account, newPassword,countryDTO.getId());
		}
	}

	/**
	 * Uses the login-URL lookup as an existence check. Success means the account is already known,
	 * and an error status is the only way on to registerPost.
	 */
	private void IsRegisterPost(final String nameStr, final String password, final int iCountryId) {
		try {
			UserManager.getInstance().getLoginUrl(this, nameStr, new ResultCallback() {
				
				@Override
				public void onSuccess(Object o) {
					HashMap<String, Object> map = (HashMap<String, Object>) o;
					// Even when the account already exists, a non-empty domainName is saved
					// against it before the user_exist toast is shown.
					String getIpStr = (String) map.get("domainName");
					if(!StringUtil.isNullOrEmpty(getIpStr)){
						UserService.getInstance().setServerIp(EmailSetPwdActivity.this, nameStr, getIpStr);
					}
					MessageUtil.showToastById(EmailSetPwdActivity.this, R.string.user_exist);
				}
				
				@Override
				public void onError(int status) {
					// Statuses that ApiJsonHandler.isErrorStatus accepts get no toast here. Of the
					// others, only 2001 continues to registerPost, and every other value shows
					// register_fail.
					if (!ApiJsonHandler.isErrorStatus(status)) {
						if( status == 2001)
						{
							registerPost(nameStr, password,iCountryId);
						}
						else
						{
							MessageUtil.showToastById(EmailSetPwdActivity.this, R.string.register_fail);
						}
					}
				}
					
				@Override
				public void onStart() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void registerPost(final String userName, final String password,final int iCountryId) {
		try {
			// Registers through UserManager.login with the chosen password and country id, passing
			// null for the two remaining arguments.
			UserManager.getInstance().login(this, userName, password,
					iCountryId, null, null,new ResultCallback() {
						@Override
						public void onStart() {
						}
						
						@Override
						public void onSuccess(Object o) {
							HashMap<String, Object> map = (HashMap<String, Object>) o;
							String getIpStr = (String) map.get("domainName");
							if(!StringUtil.isNullOrEmpty(getIpStr)){
								UserService.getInstance().setServerIp(EmailSetPwdActivity.this, userName, getIpStr);
								// The domain is stored per account in UserService and also set
								// globally in ApiConfig.
								ApiConfig.setServerIp(getIpStr); 
							}
							LoginSaveManager.getInstance().saveUser(EmailSetPwdActivity.this, userName, password);
							// RESULT_OK is set before any dialog appears, so it stays set even if
							// the user cancels the dialog. For a phone-number account no dialog is
							// shown and the screen stays open.
							EmailSetPwdActivity.this.setResult(RESULT_OK);
							if(!StringUtil.isPhoneNumber(userName)){
								showDialog();
							}					
						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(
										EmailSetPwdActivity.this,
										R.string.register_fail);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Back or an outside touch dismisses only the dialog. The button dismisses it and also
	 * finishes the activity.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_one_btn, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.check_email);
		btnConfirm.setText(R.string.ok);
		dialog.show();
		// The custom view is set after show(), so it replaces the content the AlertDialog sets up
		// while showing.
		dialog.setContentView(viewDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EmailSetPwdActivity.this.finish();
			}
		});
	}
}
