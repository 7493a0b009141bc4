/*
 * First registration step: collects a phone number or email plus a country and a ticked agreement
 * box, then asks the server whether the account already exists before opening a password screen.
 * initData loads the country list in the background and fills countryDTO through setSelCountry.
 * bPhone picks phone or email mode and is flipped by onChangeMode. onNextStepClick validates the
 * input and calls IsRegisterPost, whose error status 2001 leads on to RegistPhone or RegistMail. A
 * RESULT_OK from either password screen is passed on to this activity's caller.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util.CountryManager;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ClearEditText;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(id = R.id.cet_username)
	private ClearEditText cedtAccount;
	
	@ViewInject(id = R.id.layout_mob_code)
	private View layoutMobCode;
    
	@ViewInject(click = "onCountryClick", id = R.id.layout_country)
	private View layoutCountry;
	@ViewInject(id = R.id.countryName)
	private TextView tvCountryName;
	@ViewInject(id = R.id.showCode)
	private TextView tvShowCode;
	@ViewInject(click = "onNextStepClick", id = R.id.btn_next_step)
	private Button btnNextStep;
	@ViewInject(click = "onChangeMode", id = R.id.tv_changeMode)
	private TextView tvChangeMode;
	@ViewInject(id = R.id.cb_agree)
	private CheckBox cbAgree;
	@ViewInject(click = "onUseragreementClick", id = R.id.tv_useragreement)
	private TextView tvUseragreement;
	@ViewInject(click = "onBackClick", id = R.id.have_account)
	private TextView have_account;
	/**
	 * true means phone mode, with numeric input and the dial-code row shown; false means email
	 * mode. Validation and the choice of password screen both read it.
	 */
	private boolean bPhone = true;
	
	/**
	 * Stays null until the country list loads or the user picks a country; onNextStepClick will
	 * not continue while it is null.
	 */
	private CountryDTO countryDTO = null;

	/**
	 * Request codes that onActivityResult uses to tell the three returning screens apart.
	 */
	private static final int REQUEST_COUNTRY = 0;
	private static final int REQUEST_MOB_PWD = 1;
	private static final int REQUEST_EMAIL_PWD = 2;
	

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initData() {
		tvTitle.setText(R.string.register);
		backIbtn.setVisibility(View.VISIBLE);
        // The screen starts in phone mode, so the input type is numeric to match bPhone being
        // true.
        cedtAccount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);

		cedtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable edit) {
				// Only warns and does not cut the text, so an entry of 50 or more characters still
				// reaches validation; trimming means edge spaces are not counted.
				if (cedtAccount.getText().toString().trim().length() >= 50) {
					MessageUtil.showToastById(RegisterActivity.this,
							R.string.character_length_limit_50);
				}

			}
		});
         
		String phoneStr = getIntent().getStringExtra("phone");
		// A phone number passed in by the caller is locked in place; onChangeMode clears the field
		// and unlocks it again.
		if(!StringUtil.isBlank(phoneStr)){
			cedtAccount.setEnabled(false);
            cedtAccount.setText(phoneStr);
		}
		getCountryInfo();
		
	}

	public void onBackClick(View view) {
		finish();
	}
	public void onUseragreementClick(View view){
		Intent intent = new Intent(this,UserAgreementActivity.class);
		startActivity(intent);
	}

	public void onCountryClick(View view) {
		Intent intent = new Intent(this,EditCountryActivity.class);
		startActivityForResult(intent, REQUEST_COUNTRY);
	}

	public void onChangeMode(View view) {
		// Clearing first keeps phone digits from carrying over into email mode, and re-enabling
		// undoes the lock set for a caller-supplied number.
		cedtAccount.setText("");
		cedtAccount.setEnabled(true);
		if (bPhone) {
			
			this.tvChangeMode.setText(R.string.change_phone_regist);
			this.cedtAccount.setHint(R.string.enter_email);
			cedtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			bPhone = false;
			// Email mode hides the dial-code row, but a country is still required by
			// onNextStepClick.
			this.layoutMobCode.setVisibility(View.GONE);
		} else {
			this.tvChangeMode.setText(R.string.change_mail_regist);
			this.cedtAccount.setHint(R.string.enter_phone);
			cedtAccount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			bPhone = true;
			this.layoutMobCode.setVisibility(View.VISIBLE);
		}
	}

	private void RegistPhone() {
		String userName = cedtAccount.getText().toString().trim();
		Intent intent = new Intent(this, MobileSetPwdActivity.class);
		intent.putExtra("account", userName);
		intent.putExtra("country", countryDTO);
		intent.putExtra("isRegister", true);

		// The password screen reports back under REQUEST_MOB_PWD; RESULT_OK there ends this screen
		// too.
		startActivityForResult(intent, REQUEST_MOB_PWD);
	}

	private void RegistMail() {
		String userName = cedtAccount.getText().toString().trim();
		Intent intent = new Intent(this, EmailSetPwdActivity.class);
		intent.putExtra("account", userName);
		intent.putExtra("country", countryDTO);
		startActivityForResult(intent, REQUEST_EMAIL_PWD);
	}

	public void onNextStepClick(View view) {
		
		// Checks run in a fixed order (country, agreement, empty input, then phone or email
		// format), and the first failure shows its toast and stops; for example, empty input with
		// no country only reports choose_country.
		if (countryDTO == null) {
			MessageUtil.showToastById(this, R.string.choose_country);
		} else if(!cbAgree.isChecked()){
			MessageUtil.showToastById(this, R.string.agree_agreement);
    	}else {
    		final String userName = cedtAccount.getText().toString().trim();
			if (StringUtil.isEmpty(userName)) {
				if (bPhone) {
					MessageUtil.showToastById(this, R.string.enter_phone);
				} else {
					MessageUtil.showToastById(this, R.string.enter_email);
				}
			} else {
				if (bPhone) {
					if (StringUtil.isPhone(userName)) {
						
						IsRegisterPost(userName);

					} else {
						MessageUtil.showToastById(this, R.string.error_phone);
					}

				} else {
					if (StringUtil.isEmail(userName)) {
						
						IsRegisterPost(userName);

					} else {
						MessageUtil.showToastById(this, R.string.error_emails);

					}
				}
			}
		}
	}
	/**
	 * Uses the login-address lookup as an existence check: success means the server knows the
	 * account, so registration stops with user_exist.
	 */
	private void IsRegisterPost(final String nameStr){
		try {
			UserManager.getInstance().getLoginUrl(this, nameStr,new ResultCallback() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onSuccess(Object data) {
					// The returned domainName is stored for this account through setServerIp, but
					// only when it is not blank.
					String getIpStr = ((HashMap<String, String>)data).get("domainName");
					if (!StringUtil.isBlank(getIpStr)) {
						UserService.getInstance().setServerIp(RegisterActivity.this, nameStr,getIpStr);
					}
					MessageUtil.showToastById(RegisterActivity.this,
							R.string.user_exist);
				}
				
				@Override
				public void onError(int status) {
					// Statuses for which isErrorStatus is true get no toast here.
					if (!ApiJsonHandler.isErrorStatus(status)) {
					// Only status 2001 moves on to the password screen for the current mode; every
					// other status shows register_fail.
					if (status == 2001) {
					if (bPhone) {
						RegistPhone();
					} else { 
						RegistMail();
					}
					}else{
						MessageUtil.showToastById(RegisterActivity.this,
								R.string.register_fail);

					}
					}
				}
			});
		} catch (Exception e) {
			// A failure to start the request is only logged, so the user sees nothing.
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK
				&& data != null) {
			CountryDTO dto = (CountryDTO) data
					.getSerializableExtra("select_country");
			setSelCountry(dto);
		}
		// Success on either password screen closes this step as well, passing RESULT_OK up.
		if (requestCode == REQUEST_MOB_PWD && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == REQUEST_EMAIL_PWD && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void setSelCountry(CountryDTO dto) {
		countryDTO = dto;
		// Passing null resets the labels to please_select and clears the dial code.
		if (countryDTO != null) {
			tvCountryName.setText(countryDTO.getName());
			tvShowCode.setText(countryDTO.getTel_showCode());
		} else {
			tvCountryName.setText(R.string.please_select);
			tvShowCode.setText("");
		}
	}

	private void getCountryInfo() {

		// If loading fails, countryDTO keeps its old value, which starts as null, so the user must
		// pick a country through onCountryClick.
		CountryManager.getInstance().loadCountries(this, new ResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object data) {
				CountryDTO countryDTO = CountryManager.getInstance()
						.getCurrentCountry(RegisterActivity.this);
				setSelCountry(countryDTO);
			}

			@Override
			public void onError(int status) {
			}
		});
	}

}
