/*
 * Changes the account password. The three fields are trimmed as they are typed,
 * resetPasswordOnClick checks them in a fixed order, and a set that passes is sent through
 * UserService.changePassword. On success, the main activity's MeFragment logs out when it exists
 * and the screen closes; on failure a toast may be shown and the form stays open.
 */
package com.synoza.dogness.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.fragment.MeFragment;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ClearEditText;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(id = R.id.et_old_password)
	private ClearEditText edOldPassword;

	@ViewInject(id = R.id.et_new_password)
	private ClearEditText edNewPassword;

	@ViewInject(id = R.id.et_new_password_confirm)
	private ClearEditText edNewPasswordConfirm;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;

	@ViewInject(click = "resetPasswordOnClick", id = R.id.btn_reset_password)
	private Button btnResetPassword;

	@Override
	protected void onCreate() {

		setContentView(R.layout.activity_change_password);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.change_password);
		backIbtn.setVisibility(View.VISIBLE);

		// All three fields share textChanged, so spaces cannot stay at either end of what is typed
		// or pasted.
		edOldPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textChanged(edOldPassword);
			}
		});

		edNewPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textChanged(edNewPassword);
			}
		});
		edNewPasswordConfirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textChanged(edNewPasswordConfirm);
			}
		});
	}

	/**
	 * Replaces the text with its trimmed form and moves the cursor to the end, so " abc " becomes
	 * "abc" with the cursor after c. The setText call fires afterTextChanged again, but the text
	 * then equals its trim, so the change stops after one extra pass.
	 */
	private void textChanged(ClearEditText textView) {
		String pwd = textView.getText().toString();
		if (!pwd.equals(pwd.trim())) {
			textView.setText(pwd.trim());
			textView.setSelection(pwd.trim().length());
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops: old empty, new empty,
	 * new shorter than 8 characters, confirm empty, new differs from confirm, new equals old. A
	 * 7-character new password is rejected before the confirm field is looked at.
	 */
	public void resetPasswordOnClick(View verusView) {

		String oldPassword = edOldPassword.getText().toString().trim();
		String newPassword = edNewPassword.getText().toString().trim();
		String confrimPassword = edNewPasswordConfirm.getText().toString()
				.trim();

		if (StringUtil.isEmpty(oldPassword)) {
			MessageUtil.showToastById(this, R.string.input_old_password);
			return;
		}
		if (StringUtil.isEmpty(newPassword)) {
			MessageUtil.showToastById(this, R.string.input_new_password);
			return;
		}
		if (newPassword.length() < 8) {
			MessageUtil.showToastById(this, R.string.password_short);
			return;
		}
		if (StringUtil.isEmpty(confrimPassword)) {
			MessageUtil.showToastById(this, R.string.input_new_password_again);
			return;
		}
		if (!newPassword.equals(confrimPassword)) {
			MessageUtil.showToastById(this, R.string.new_password_different);
			return;
		}
		if (newPassword.equals(oldPassword)) {
			MessageUtil.showToastById(this, R.string.new_old_password);
			return;
		}

		changePasswordPost(oldPassword, newPassword);
	}

	/**
	 * Sends the old and new password; an exception thrown while starting the request is only
	 * logged.
	 */
	private void changePasswordPost(String oldPassword, String newPassword) {
		UserService userBiz = UserService.getInstance();

		try {
			userBiz.changePassword(this, oldPassword, newPassword,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							// After a successful change, the MeFragment of the running
							// MainActivity logs out when both exist, and this screen finishes in
							// every case.
							MainActivity mainActivity = SysApplication.getMainActivity();

							if (mainActivity != null) {
								MeFragment meFragment = mainActivity.meFragment;

								if (meFragment != null) {
									meFragment.LogOut();
								}
							}

							finish();
						}

						@Override
						public void onError(int status) {
							// The failure toast is shown only when ApiJsonHandler.isErrorStatus
							// returns false for the status.
							if(!ApiJsonHandler.isErrorStatus(status)){
								MessageUtil.showToastById(ChangePasswordActivity.this,
										R.string.modified_fail);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
