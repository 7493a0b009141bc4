/*
 * Lets a user recover a password with an account that is either an email address or a phone
 * number. The input is checked, then UserManager is asked which server holds the account, and that
 * address is stored through UserService and ApiConfig. The flow then splits: a phone account
 * fetches its country and opens MobileSetPwdActivity for a result, while an email account requests
 * a reset mail and shows a confirmation dialog. Views and click handlers are bound by ViewInject
 * annotations, and each click value names a public method of this class.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ClearEditText;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class FrogetPasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	/**
	 * The click value must match the name of onSendEmailOnClick exactly, or tapping the button
	 * calls nothing.
	 */
	@ViewInject(click = "onSendEmailOnClick", id = R.id.btn_send_to_email)
	private Button btnSendEmail;
	@ViewInject(id = R.id.et_email)
	private ClearEditText cedtEmail;

	/**
	 * onActivityResult checks for this request code so that only a return from the phone reset
	 * screen can close this one.
	 */
	private static final int REQUEST_MOb_PWD = 0;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_forget_password);

	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.forget_password);
	}

	public void onBackClick(View view) {
		this.finish();
	}

	public void onSendEmailOnClick(View view) {
		// The input is trimmed so that stray spaces neither pass the empty check nor fail the
		// email or phone check.
		final String userName = cedtEmail.getText().toString().trim();
		if (StringUtil.isEmpty(userName)) {
			MessageUtil.showToastById(this, R.string.input_account);
		} else if (!StringUtil.isEmail(userName) && !StringUtil.isPhone(userName)) {
			MessageUtil.showToastById(this, R.string.error_email);
		} else {
			IsRegisterPost(userName);
		}
	}

	/**
	 * The success result is read as a map whose "domainName" entry is the account's server; a
	 * blank value shows get_wrong. Status 2001 shows account_not_exist, and every other error code
	 * is ignored.
	 */
	private void IsRegisterPost(final String nameStr) {
		try {
			final UserManager userManager = UserManager.getInstance();
			userManager.getLoginUrl(this, nameStr, new ResultCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object obj) {
					HashMap<String, Object> map = (HashMap<String, Object>) obj;

					String getIpStr = (String) map.get("domainName");
					if (!StringUtil.isBlank(getIpStr)) {
						// The server address is stored and set in ApiConfig before the follow-up
						// request for the phone or email branch is started.
						UserService.getInstance().setServerIp(FrogetPasswordActivity.this, nameStr,
								getIpStr);
						// 设置URL地址
						ApiConfig.setServerIp(getIpStr);
						// 区分手机找回密码和邮件找回密码
						if (StringUtil.isPhone(nameStr)) {
							getUserCountry(nameStr);
						} else {
							forgetPasswrodPost(nameStr);
						}
					} else {
						MessageUtil.showToastById(FrogetPasswordActivity.this, R.string.get_wrong);
					}
				}

				@Override
				public void onError(int statusCode) {
					switch (statusCode) {
					case 2001:
						MessageUtil.showToastById(FrogetPasswordActivity.this, R.string.account_not_exist);
						break;

					default:
						break;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The country result is cast to CountryDTO and handed straight to VerifyMobile; only status
	 * 2001 produces a message.
	 */
	private void getUserCountry(final String nameStr) {
		try {
			final UserManager userManager = UserManager.getInstance();
			userManager.getUserCountry(this, nameStr, new ResultCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object obj) {
					CountryDTO countryDTO = (CountryDTO)obj;
					VerifyMobile(nameStr, countryDTO);
				}

				@Override
				public void onError(int statusCode) {
					switch (statusCode) {
					case 2001:
						MessageUtil.showToastById(FrogetPasswordActivity.this, R.string.account_not_exist);
						break;

					default:
						break;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reset screen receives the account under "account" and the country object under
	 * "country", and is started for a result.
	 */
	private void VerifyMobile(String userName, CountryDTO countryDTO) {
		Intent intent = new Intent(this, MobileSetPwdActivity.class);
		intent.putExtra("account", userName);
		intent.putExtra("country", countryDTO);
		this.startActivityForResult(intent, REQUEST_MOb_PWD);
	}

	private void forgetPasswrodPost(final String email) {
		UserService userBiz = UserService.getInstance();
		try {
			userBiz.resetPasswordByEmail(this, email, new ResultCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object obj) {
					showEmailSendDialog();
				}

				@Override
				public void onError(int statusCode) {
					// A failure toast is shown only when ApiJsonHandler.isErrorStatus returns
					// false for the code.
					if (!ApiJsonHandler.isErrorStatus(statusCode)) {
						MessageUtil.showToastById(FrogetPasswordActivity.this, R.string.find_password_fail);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEmailSendDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_one_btn, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.send_email_success);
		btnConfirm.setText(R.string.ok);

		// setContentView comes after show() because AlertDialog builds its own layout when it is
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Confirming closes both the dialog and this screen, since the reset mail has already been
		// sent.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FrogetPasswordActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从手机找回密码界面返回
		if (requestCode == REQUEST_MOb_PWD && resultCode == RESULT_OK) {
			this.finish();
		}
	}

}
