/*
 * Second step of phone registration or password reset: sends an SMS code to the account number,
 * runs a resend countdown, and submits the entered code. naviActivity packs the account, password,
 * country and mode into the intent. initData reads them back and either sends a code or resumes a
 * running countdown. The static m_smsSendTime and the handler-posted runnable update the button
 * label once a second until MAX_TIME has passed. onNextStepClick submits through registerPost or
 * changePasswordPost, chosen by m_isRegister.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util.LoginSaveManager;
import com.synoza.dogness.sms.SmsCallback;
import com.synoza.dogness.sms.SmsVerifier;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.LoadingDialog;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class SmsVerifyActivity extends BaseActivity {

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(id = R.id.sms_send_phone)
	private TextView sms_send_phone;
	@ViewInject(id = R.id.smsCode)
	private EditText etCode;

	@ViewInject(click = "onSmsSendClick", id = R.id.btnSmsSend)
	private Button btnSmsSend;

	@ViewInject(click = "onNextStepClick", id = R.id.btn_next_step)
	private Button btnNextStep;

	/**
	 * Created with the activity, so runnable runs on the same thread and can update the button.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced on every showLoadingDialog call; null until the first one.
	 */
	private LoadingDialog loadingDialog;
	private String m_account = "";
	private String m_pwd = "";
	private CountryDTO m_countryDTO;
	private boolean m_isRegister = false;

	private SmsVerifier mobSendSms = new SmsVerifier();

	/**
	 * Static, so it outlives this activity: reopening within MAX_TIME resumes the countdown
	 * instead of sending a new SMS. Zero means no send yet, or a reset after success.
	 */
	private static long m_smsSendTime = 0;

	/**
	 * Seconds to wait before a resend is allowed.
	 */
	private static final int MAX_TIME = 120;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every second while time remains; at zero it re-enables the button.
			int tempTimes = getsmsSendLimitTimes();
			btnSmsSend.setText(tempTimes + " S");
			if (tempTimes > 0) {
				handler.postDelayed(runnable, 1000);
			} else {
				reBtnSmsSend();
			}
		}
	};

	public static void naviActivity(Activity activity, String account,
			String pwd, CountryDTO countryDTO, boolean isRegister,
			int requestCode) {
		// With a null account or country nothing starts, so the caller gets no result.
		if ((account != null) && (countryDTO != null)) {
			Intent intent = new Intent(activity, SmsVerifyActivity.class);
			intent.putExtra("m_account", account);
			intent.putExtra("pwd", pwd);
			intent.putExtra("country", countryDTO);
			intent.putExtra("m_isRegister", isRegister);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_sms_verify);
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		// Stops the countdown so it does not touch views after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void initData() {
		tvTitle.setText(R.string.verification_code);
		backIbtn.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		m_account = intent.getStringExtra("m_account");
		m_pwd = intent.getStringExtra("pwd");
		m_isRegister = intent.getBooleanExtra("m_isRegister", false);
		m_countryDTO = (CountryDTO) intent.getSerializableExtra("country");

		// Guards against a start without the extras that naviActivity sets.
		if ((m_account == null) || (m_countryDTO == null)) {
			finish();
		} else {
			sms_send_phone.setText(m_countryDTO.getTel_showCode() + "-"
					+ m_account);
			initSendSms();
		}
	}

	/**
	 * Counts whole seconds since the send, rounded down. For example, a send 45.7 s ago gives 45
	 * and returns 75. The result is clamped to 0 past 120 s, and with m_smsSendTime at 0 it is
	 * always 0.
	 */
	private int getsmsSendLimitTimes() {
		long tempTimes =

		(System.currentTimeMillis() - m_smsSendTime) / 1000;
		long limitTimes = MAX_TIME - tempTimes;
		if (limitTimes < 0) {
			limitTimes = 0;
		}
		return (int) limitTimes;
	}

	private void initSendSms() {
		/**
		 * 判断本手机是否在设置的时间之内，然后显示提示文字
		 */
		if (getsmsSendLimitTimes() > 0) {
			// While the countdown runs, no new SMS is sent; the runnable is posted at once so the
			// remaining seconds show straight away.
			btnSmsSend.setEnabled(false);
			handler.postDelayed(runnable, 0);
		} else {
			// Otherwise a code is requested as soon as the screen opens.
			onSmsSendClick(btnSmsSend);
		}
	}

	private void showLoadingDialog() {
		// Closes any earlier dialog first, so only one is shown.
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showLoading(R.string.random_loading);
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}

	public void onSmsSendClick(View view) {
		showLoadingDialog();
		try {
			mobSendSms.requestCode(this, m_countryDTO.getTel_code(), m_account,
					new SmsCallback() {

						@Override
						public void onVerified(boolean bSmart) {
							dismissLoadingDialog();
							// The countdown starts only when bSmart is false; when it is true the
							// button keeps its state.
							if (!bSmart) {
								smsSended();
							}
						}

						@Override
						public void onSuccess() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(final String error) {
							dismissLoadingDialog();
							MessageUtil.showToast(SmsVerifyActivity.this, error);
						}
					});
		} catch (Exception e) {
			// A request that fails to start closes the dialog with no message.
			dismissLoadingDialog();
			e.printStackTrace();
		}
	}

	private void smsSended() {
		// Stored in the static field, so the countdown survives leaving and reopening this screen.
		m_smsSendTime = System.currentTimeMillis();
		btnSmsSend.setEnabled(false);
		handler.postDelayed(runnable, 0);
	}

	private void reBtnSmsSend() {
		btnSmsSend.setEnabled(true);
		btnSmsSend.setText(R.string.resend_sms);
	}

	public void onNextStepClick(View view) {
		String verify_code = etCode.getText().toString().trim();

		if (StringUtil.isEmpty(verify_code)) {
			MessageUtil.showToastById(this, R.string.input_verification_code);
		} else {
			// A registration also sends the country id; a password reset needs only the dial code.
			if (m_isRegister) {
				registerPost(m_account, m_pwd, m_countryDTO.getId(),
						m_countryDTO.getTel_code(), verify_code);
			} else {
				changePasswordPost(m_account, m_pwd, m_countryDTO.getTel_code(),
						verify_code);
			}
		}
	}

	private void registerPost(final String userName,final String password,final int iCountryId,final String tel_code,final String verify_code){
		try {
			// Registration goes through UserManager.login, which takes the SMS code along with the
			// credentials.
			UserManager.getInstance().login(SmsVerifyActivity.this, userName, password,iCountryId, tel_code, verify_code ,new ResultCallback(){
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onError(int status) {
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(SmsVerifyActivity.this, R.string.register_fail);
					}
				}
				
				@Override
				public void onSuccess(Object data) {
					try {
						HashMap<String,String> map = (HashMap<String,String>)data;
						String getIpStr = map.get("domainName");
					if (!StringUtil.isBlank(getIpStr)) {
						UserService.getInstance().setServerIp(SmsVerifyActivity.this, userName,getIpStr);
						// Besides saving the server per user, switches ApiConfig to it for the
						// current session.
						ApiConfig.setServerIp(getIpStr);
						}
							// Only a phone-format username saves the user and closes the screen;
							// anything else leaves the screen open with no message.
							if (StringUtil.isPhone(userName)) {
								// Resetting lets the next visit send a code right away, with no
								// leftover countdown.
								m_smsSendTime = 0;
								MessageUtil.showToastById(SmsVerifyActivity.this,R.string.register_success);
								LoginSaveManager.getInstance().saveUser(SmsVerifyActivity.this, userName, password);
								setResult(RESULT_OK);
								finish();
							}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changePasswordPost(String phone, String pwd,
			String tel_code, String verify_code) {
		UserService userBiz = UserService.getInstance();
		try {
			userBiz.resetPasswordViaPhone(this, phone ,pwd, tel_code, verify_code,
					new ResultCallback() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object data) {
							// Same reset as after registration, so a later verification sends
							// without waiting.
							m_smsSendTime = 0;
							MessageUtil.showToastById(SmsVerifyActivity.this,
									R.string.modified_success);
							setResult(RESULT_OK);
							finish();

						}

						@Override
						public void onError(int status) {
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(
										SmsVerifyActivity.this,
										R.string.modified_fail);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
