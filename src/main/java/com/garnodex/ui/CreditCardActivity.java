/*
 * Runs the card entry screen of the GarnoDex payment flow, covering the card number, the expiry
 * month and year spinners, the security code and the cardholder name. Each field is checked when
 * it loses focus or when a spinner changes, and all fields are checked together when the pay area
 * is tapped. Only when every check passes are the values written into the GarnoDex request info
 * and a Pay or Sign HTTP request started. The response listener reports through sendResponse,
 * which notifies the GarnoDex listener, sets the activity result and finishes. A comma-separated
 * list of card type codes, taken from the intent and optionally reloaded by a pay-methods request,
 * decides which logos show and which number patterns count as valid.
 */
package com.garnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnodex.GarnoDex;
import com.garnodex.http.GarnoDexDoHttp;
import com.garnodex.util.UIUtil;

import io.card.oceanPayment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class CreditCardActivity extends Activity {

	/**
	 * Matches 16 digits starting with 4. All patterns are anchored with ^ and $, so they are
	 * tested against the whole digits-only card number.
	 */
	private static String visaRegex = "^4\\d{15}$";
	/**
	 * Matches 16 digits whose first four form 5100–5599 or 2221–2720, the alternation splitting
	 * that second range into 2221–2229, 2230–2299, 2300–2699, 2700–2719 and 2720, followed by 12
	 * more digits.
	 */
	private static String masterRegex = "^(5[1-5][\\d]{2}|222[1-9]|22[3-9][\\d]|2[3-6][\\d]{2}|27[0-1][\\d]|2720)\\d{12}$";
	/**
	 * Matches 16 digits whose prefix is 3528, 3529 or 3530–3589, followed by 12 more digits.
	 */
	private static String jcbRegex = "^35(28|29|([3-8][\\d]))\\d{12}$";
	/**
	 * Matches 15 digits starting with 34 or 37.
	 */
	private static String aeRegex = "^3[47]\\d{13}$";
	/**
	 * Matches a prefix of 50, 56–59 or 60–69 followed by 10 to 17 digits, so 12 to 19 digits in
	 * all.
	 */
	private static String meastroRegex = "^(50|(5[6-9])|(6[\\d]))\\d{10,17}$";
	
	/**
	 * These codes are the entries expected in supportCardTypes and the keys used by
	 * getCardImageResource.
	 */
	private static String CardTypeVisa = "1";
	private static String CardTypeMaster = "2";
	private static String CardTypeJCB = "3";
	private static String CardTypeMeastro = "4";
	private static String CardTypeAE = "5";
	
	private EditText card_no, secure_code, card_name;
	private Spinner spinner_month, spinner_year;
	/**
	 * Five logo slots. setupSupportedCardTypeImages fills them starting at cardTypeImage5 and
	 * working down.
	 */
	private ImageView cardTypeImage1, cardTypeImage2, cardTypeImage3, cardTypeImage4, cardTypeImage5;
	private ArrayAdapter<CharSequence> adapter_m, adapter_y;
	private TextView card_no_tip, year_month_tip, cvv_tip, card_name_tip, payNowTextView;
	private View card_no_line, month_year_line, cvv_line, card_name_line;
	private ProgressDialog progressDialog;
	/**
	 * Comma-separated card type codes. onCreate replaces null with an empty string, so later split
	 * and contains calls need no null check.
	 */
	private String supportCardTypes;
	private boolean needLoadSupportCardTypes = false;
	/**
	 * Request code passed when the card scanner activity is started.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	
	/**
	 * Calls the GarnoDex listener if one is registered, and always closes the activity afterwards.
	 * The result map is built only for errors, so on success the listener receives a null map
	 * together with the response data.
	 */
	private void sendResponse(boolean isError, Object respInfo, GarnoDex.OceanErrorCode errorCode, String message) {
		GarnoDex.GarnoDexListener payListener = GarnoDex.getInstance().getListener();
		if (payListener != null) {
			Map<String, Object> resultMap = null;
			if (isError) {
				//error
				resultMap = new HashMap<String, Object>();
				// Inside this branch isError is true, so "result" is stored as false.
				resultMap.put("result", isError ? false : true);
				resultMap.put("errorCode", errorCode);
				resultMap.put("desc", message);
			}
			payListener.onResult(respInfo,isError,resultMap); 
		} 
		
		// Runs even when no listener is set, so the caller always gets this result code before the
		// activity finishes.
		this.setResult(26, new Intent());
		finish();
	}
	
	/**
	 * Uses the same confirmation as the back key, so cancelling always goes through
	 * showCancelAlert.
	 */
	public void cancelButtonClicked(View v) {
		showCancelAlert();
	}
	/**
	 * Position 0 holds a placeholder label, which checkMonthYear treats as "not chosen". Months
	 * are two-digit strings so onActivityResult can find them with a %02d-formatted value.
	 */
	protected ArrayList<CharSequence> generateMonth() {
		ArrayList<CharSequence> mArray = new ArrayList<CharSequence>();
		mArray.add(getResString("month"));
		mArray.add("01");mArray.add("02");mArray.add("03");mArray.add("04");mArray.add("05");mArray.add("06");
		mArray.add("07");mArray.add("08");mArray.add("09");mArray.add("10");mArray.add("11");mArray.add("12");
		return mArray;
	}
	/**
	 * Position 0 is a placeholder, followed by 22 years starting at the current one: if the
	 * current year is Y, the entries run from Y to Y+21. Years are formatted with Locale.US so
	 * they parse in yearAndMonthCheck and match the strings built in onActivityResult.
	 */
	protected ArrayList<CharSequence> generateYear() {
		ArrayList<CharSequence> sequence = new ArrayList<CharSequence>();
		sequence.add(getResString("year"));
		
		Calendar now = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
		int year = now.get(Calendar.YEAR);
		
		for (int i = 0; i <= 21 ; i++) {
			String yearStr = String.format(Locale.US, "%d", year + i);
			sequence.add(yearStr);
		}
		return sequence;
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen cannot close without the cancel
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	showCancelAlert();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * YES reports a user-cancel error through sendResponse, which finishes the activity. NO only
     * dismisses the dialog and leaves the form as it was.
     */
    private void showCancelAlert()
    {
		new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage(getResString("cancel_payment_alert"))
			.setPositiveButton(getResString("YES"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					sendResponse(true, null, GarnoDex.OceanErrorCode.OPErrorCodeUserCancel, "GarnoDex UserCancel");
				}
			}).setNegativeButton(getResString("NO"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	            }
	        }).show();   	
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutID(this, "activity_payinfo"));

		// set title bar color
		int titleBarColor = GarnoDex.getInstance().getTitleBarColor();
		// -1 means no custom color is configured, so the layout's own background stays.
		if (titleBarColor != -1) {
			View titleBarLayoutView = findViewById(MResource.getResID(this, "titleBarLayoutView"));
			titleBarLayoutView.setBackgroundColor(titleBarColor);
		}
		// set pay button color
		int payButtonColor = GarnoDex.getInstance().getPayButtonColor();
		if (payButtonColor != -1) {
			View payButtonLayoutView = findViewById(MResource.getResID(this, "payButtonLayoutView"));
			payButtonLayoutView.setBackgroundColor(payButtonColor);
		}		
		
		// Every view is bound before reloadSupportCardTypesIfNeed runs, because its response
		// handler updates the logo image views.
		card_no = (EditText)findViewById(MResource.getResID(this, "card_no"));
		card_name = (EditText)findViewById(MResource.getResID(this, "card_name"));
		secure_code = (EditText)findViewById(MResource.getResID(this, "secure_code"));
		spinner_month = (Spinner)findViewById(MResource.getResID(this, "spinner_month"));
		spinner_year = (Spinner)findViewById(MResource.getResID(this, "spinner_year"));
		cardTypeImage1 = (ImageView) findViewById(MResource.getResID(this, "cardTypeImage1"));
		cardTypeImage2 = (ImageView) findViewById(MResource.getResID(this, "cardTypeImage2"));
		cardTypeImage3 = (ImageView) findViewById(MResource.getResID(this, "cardTypeImage3"));
		cardTypeImage4 = (ImageView) findViewById(MResource.getResID(this, "cardTypeImage4"));
		cardTypeImage5 = (ImageView) findViewById(MResource.getResID(this, "cardTypeImage5"));
		card_no_line = findViewById(MResource.getResID(this, "card_no_line"));
		card_no_tip = (TextView) findViewById(MResource.getResID(this, "card_no_tip"));
		month_year_line = findViewById(MResource.getResID(this, "month_year_line"));
		year_month_tip = (TextView) findViewById(MResource.getResID(this, "year_month_tip"));
		cvv_line = findViewById(MResource.getResID(this, "cvv_line"));
		cvv_tip = (TextView) findViewById(MResource.getResID(this, "cvv_tip"));
		card_name_line = findViewById(MResource.getResID(this, "card_name_line"));
		card_name_tip = (TextView) findViewById(MResource.getResID(this, "card_name_tip"));
		payNowTextView = (TextView) findViewById(MResource.getResID(this, "payNowTextView"));
		
		String payButtonTitle = GarnoDex.getInstance().getReqInfoValue("pay_button_name");
		// With no configured title, the layout's own label stays.
		if (payButtonTitle != null) {
			payNowTextView.setText(payButtonTitle);
		}

		
		// Gives the security code field the same typeface as the card number field.
		secure_code.setTypeface(card_no.getTypeface());
		
		Intent intent = this.getIntent();
		supportCardTypes = intent.getStringExtra("supportCardTypes");
		needLoadSupportCardTypes = intent.getBooleanExtra("needLoadSupportCardTypes", false);
		// With an empty list, "".split(",") yields one empty entry that isValidCardType rejects,
		// so no logos show. detectCardTypeForCardNumber also finds no type, so every card number
		// fails validation.
		if (supportCardTypes == null) {
			supportCardTypes = "";
		}
		reloadSupportCardTypesIfNeed();
		
		ArrayList<CharSequence> seqMonth = generateMonth();
		adapter_m = new ArrayAdapter<CharSequence>(this, MResource.getLayoutID(this, "op_spinner_item"), seqMonth);
		ArrayList<CharSequence> seqYear = generateYear();
		adapter_y = new ArrayAdapter<CharSequence>(this, MResource.getLayoutID(this, "op_spinner_item"), seqYear);
		spinner_month.setAdapter(adapter_m);
		spinner_year.setAdapter(adapter_y);
		spinner_month.setVisibility(View.VISIBLE);
		spinner_year.setVisibility(View.VISIBLE);   	
		
		//pay now btn
		View payNowRelativeLayout = findViewById(MResource.getResID(this, "payNowRelativeLayout"));
		
		// Tapping pay validates the whole form first. checkParam also writes the card values into
		// the request info that the HTTP request uses.
		payNowRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 if (checkParam()) {
					 // The dialog is indeterminate and cannot be cancelled. It is dismissed in
					 // doHttpListener or in onPause, onStop and onDestroy.
					 progressDialog = ProgressDialog.show(CreditCardActivity.this, getResString("Loading"), getResString("Wait"), true, false); 
					 GarnoDexDoHttp http = new GarnoDexDoHttp(doHttpListener);
					 
					 String createQuickPay = GarnoDex.getInstance().getReqInfoValue("createQuickPay");
					 
					 // Only the value "1" selects a Sign request. Any other value, or no value at
					 // all, sends a Pay request.
					 if (createQuickPay != null) {
						 if (createQuickPay.equals("1")) {
							 http.reqType = GarnoDex.OceanReqType.OceanReqTypeSign; 
						 } else {
							 http.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
						 }
					 } else {
						 http.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
					 }
					 
					 http.doHttp(CreditCardActivity.this);
			   	} 
			}
        });
		
		GarnoDex pay = GarnoDex.getInstance();
		String orderAmount = pay.getReqInfoValue("order_amount") + " " + pay.getReqInfoValue("order_currency");
		
		View scanRelativeLayout = findViewById(MResource.getIdByName(getApplication(), "id", "scanRelativeLayout"));
		scanRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//set intent
			    Intent scanIntent = new Intent();
			    // Starts the scanner by class name. The extras require an expiry date, skip CVV
			    // and postal code, fix the language to en_US and still allow manual entry.
			    scanIntent.setClassName(getApplication(),"io.card.oceanPayment.CardIOActivity");
			    //放入 Key-Value对
			    scanIntent.putExtra("io.card.payment.requireExpiry", true);
			    scanIntent.putExtra("io.card.payment.requireCVV", false);
			    scanIntent.putExtra("io.card.payment.requirePostalCode", false);
			    scanIntent.putExtra("io.card.payment.languageOrLocale", "en_US");
			    scanIntent.putExtra("io.card.payment.suppressManual", false);
			    scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
			    scanIntent.putExtra("io.card.payment.hideLogo", true);
			    scanIntent.putExtra("io.card.payment.requireExpiry", true);
			    
			    startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
			}
		});
		
		// Shows the logos from the intent's list. A pay-methods response can replace them later.
		setupSupportedCardTypeImages();
		
		card_no.addTextChangedListener(cardFormatWatcher);
		
		// Gaining focus clears any error shown for the field, and losing focus runs the full
		// number check. In both cases the logos are refreshed to reflect the detected card type.
		card_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateInfoTip(true, card_no_line, card_no_tip, "");
				} else {
					checkCardNo();
				}
				
				updateCardTypeAfterCardNumberChanged();
			}
		});
		
		// The expiry is validated only once both spinners have a real selection. Until then the
		// tip is cleared, so a half-chosen date shows no error.
		spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spinner_year.getSelectedItemPosition() != 0) {
					checkMonthYear();
				} else {
					updateInfoTip(true, month_year_line, year_month_tip, "");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spinner_month.getSelectedItemPosition() != 0) {
					checkMonthYear();
				} else {
					updateInfoTip(true, month_year_line, year_month_tip, "");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});		
		
		// The CVV check needs the current card number, because the expected length depends on
		// whether the number starts with an AE prefix.
		secure_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateInfoTip(true, cvv_line, cvv_tip, "");
				} else {
					String card_no_text = getCardNoDigits();
					checkSecureCVV(card_no_text);
				}
			}
		});
		
		card_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateInfoTip(true, card_name_line, card_name_tip, "");
				} else {
					checkCardName();
				}
			}
		});
		
	}
	
	/**
	 * Sends an asynchronous pay-methods request. Its result arrives in doMethodsHttpListener,
	 * which may replace supportCardTypes and redraw the logos.
	 */
	private void reloadSupportCardTypesIfNeed() {
		if (needLoadSupportCardTypes == true) {
			GarnoDexDoHttp http = new GarnoDexDoHttp(doMethodsHttpListener);
			http.reqType = GarnoDex.OceanReqType.OceanReqTypePayMethods;
			http.doHttp(this);			
		}
	}
	
	/**
	 * Handles Pay and Sign responses. The data is expected to be a list of maps, and only the
	 * first map is read.
	 */
	private GarnoDexDoHttp.DoHttpListener doHttpListener = new GarnoDexDoHttp.DoHttpListener() {

		@Override
		public void onFinish(GarnoDex.OceanReqType reqType, Object data, String ErrCode) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			boolean isError = false;
			
			if (data != null) {

				List<Map<String, Object>> resp = (List<Map<String, Object>>)data;
				
				// An empty response list is reported as an invalid response and closes the screen.
				if (resp.size() == 0) {
					sendResponse(true, null, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex Error");
					return;
				}
				
				if ((reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0) || (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0)) {
					
					if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0) {
						String payment_status = (String)resp.get(0).get("payment_status");
						
						// When retry is enabled and the status is "0", the message is shown and
						// the screen stays open so the user can pay again. The text falls back
						// from payment_solutions to payment_details, then to a fixed timeout
						// message.
						if (GarnoDex.getInstance().isRetryPayWhenFail() && "0".equals(payment_status)) {
							String message = (String)resp.get(0).get("payment_solutions");
							if (TextUtils.isEmpty(message)) {
								message = (String)resp.get(0).get("payment_details");
							}
							
							if (TextUtils.isEmpty(message)) {
								message = "The connection has timed out, please try again.";
							}
							
							UIUtil.messageBox(CreditCardActivity.this, "", message);
							
						} else {
							boolean payError = false;
							
							// Any payment_status other than "1" counts as failure.
							if (resp.get(0).get("payment_status").equals("1") == false) { //fail
								payError = true;
							}
							
							if (payError) {
								sendResponse(payError, data, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex Error");
							} else {
								sendResponse(payError, data, GarnoDex.OceanErrorCode.OPErrorCodePaySuccess, "");
							}
						}
						
					}
					
					if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0) {
						
						boolean signError = false;
						
						// A Sign request succeeds only when quickpay_status is "1".
						if (resp.get(0).get("quickpay_status").equals("1") == false) {
							signError = true;
						}

						if (signError) {
							sendResponse(signError, data, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex Error");
						} else {
							sendResponse(signError, data, GarnoDex.OceanErrorCode.OPErrorCodePaySuccess, "");
						}
						
					} 
					
				} else {  //error
					// The request type was neither Pay nor Sign, so it is reported as an invalid
					// response.
					isError = true;
					
					sendResponse(isError, data, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex Error");

				}

			} else { //error
				// No data came back, so it is reported as an invalid response.
				isError = true;
				
				sendResponse(isError, data, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, "GarnoDex Error");
			}	
			
	   }		
	};	
	
	/**
	 * Acts only on a non-empty PayMethods response that contains a "Credit Card" entry. In every
	 * other case, the current list and logos stay as they were.
	 */
	private GarnoDexDoHttp.DoHttpListener doMethodsHttpListener = new GarnoDexDoHttp.DoHttpListener() {

		@Override
		public void onFinish(GarnoDex.OceanReqType reqType, Object data, String ErrCode) {
			if (data != null && reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
				List<Map<String, Object>> resp = (List<Map<String, Object>>)data;

				if (resp.size() != 0) {
					//check if contains "Credit Card"
					Map<String, Object> methodMap = MethodsActivity.containMethod(resp, "Credit Card");
					
					if (methodMap != null) {
						String theCardTypes = (String)methodMap.get("supportCardTypes");
						if (theCardTypes == null) {
							theCardTypes = "";
						}
						// A missing supportCardTypes value in the entry becomes an empty list,
						// which hides every logo.
						supportCardTypes = theCardTypes;
						setupSupportedCardTypeImages();
					}		
				}
			}
		}
	};		
	
	/**
	 * Re-formats the card number on every text change.
	 */
	private TextWatcher cardFormatWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reformatCardNumber();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable cardNoEditable) {
		}
	};
	
	/**
	 * Groups the digits in fours. For 16 digits, 16/4 gives 4 separators, reduced to 3 because the
	 * length divides evenly, and they are inserted at indexes 4, 9 and 14: "4111111111111111"
	 * becomes "4111 1111 1111 1111". For 5 digits, one space goes in at index 4. With no digits
	 * the count is -1 and the loop does nothing. In right-to-left layouts the text is left as
	 * typed.
	 */
	private void reformatCardNumber() {
		if (isRightToLeftLayout() == false) {
			String digits = getCardNoDigits();
			
			int interval = 4;
			char separator = ' ';
			
			StringBuilder stringBuilder = new StringBuilder(digits);
			int numOfSeparator = digits.length() / interval;
			
			if (digits.length() % interval == 0) {
				numOfSeparator--;
			}
			
			for (int i = 0; i < numOfSeparator; i++) {
				stringBuilder.insert((i + 1) * interval + i, separator);
			}
			
			// The watcher is detached first, because setText would otherwise fire onTextChanged
			// and call this method again.
			card_no.removeTextChangedListener(cardFormatWatcher);
			card_no.setText(stringBuilder.toString());
			// setText resets the cursor, so it is moved to the end. An edit in the middle of the
			// number therefore leaves the cursor at the end.
			card_no.setSelection(card_no.getText().length()); // put cursor to the end.
			card_no.addTextChangedListener(cardFormatWatcher);
		}
	}
	
	private boolean isRightToLeftLayout() {
		// Reads a boolean resource, so the text direction can differ by resource configuration.
		int resId = MResource.getIdByName(this, "bool", "is_right_to_left");
		return getResources().getBoolean(resId);
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned intent that carries a scan result is handled, whatever the request and
		// result codes are.
		if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
			CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");
			
			// Spaces are removed and the number is regrouped by reformatCardNumber, so the field
			// holds the same format as typed input.
			String cardNo = scanResult.getFormattedCardNumber().replace(" ", "");
			card_no.setText(cardNo);
			reformatCardNumber();
			updateCardTypeAfterCardNumberChanged();
			
			if (scanResult.isExpiryValid()) {
				// The month is zero-padded to match the spinner entries, so 3 becomes "03".
				// getPosition finds the matching entry, and a year outside the 22 listed years has
				// none.
				String expiryMonth = String.format("%1$02d", scanResult.expiryMonth);
				int pos = adapter_m.getPosition(expiryMonth);
				spinner_month.setSelection(pos, true);			

				String expiryYear = String.format("%d", scanResult.expiryYear);
				pos = adapter_y.getPosition(expiryYear);
				spinner_year.setSelection(pos, true);				
			}
		}
	}
	
	//Luhn check
	public static boolean luhnCheck(String cardNumber) {
	    boolean result = false;
	    if(!cardNumber.isEmpty()) {     
	        int sum = 0;
	        boolean timesTwo = false;
	        for(int i = cardNumber.length() - 1; i >= 0; i--) {
	            int digit = Integer.parseInt(cardNumber.substring(i, i + 1));
	            if(timesTwo) {
	                digit *= 2;
	                if(digit > 9) {
	                    digit -= 9;
	                }
	            }
	            sum += digit;
	            timesTwo = !timesTwo;
	        }
	        int modulus = sum % 10;
	        result = modulus == 0;
	    }
	    return result;
	}
	
	/**
	 * An expiry is valid if its year is later than now, or if it is the same year with a month not
	 * before the current one, so the current month is accepted. Both arguments must be numeric, so
	 * the spinner placeholders must never be passed in.
	 */
	public boolean yearAndMonthCheck(String year, String month) {
		int iYear = Integer.valueOf(year);
		int iMonth = Integer.valueOf(month);
		
		Calendar now = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		
		return (iYear > nowYear || iYear == nowYear && iMonth >= nowMonth);
	}
	
	/**
	 * Walks the code list from last to first and places each valid code in the next slot from
	 * cardTypeImage5 down. With "1,2,3", slot 5 shows JCB, slot 4 Master and slot 3 Visa, while
	 * slots 2 and 1 are hidden. Invalid codes, and any codes beyond five, are skipped.
	 */
	private void setupSupportedCardTypeImages() {
		ImageView[] imageViewArray = new ImageView[]{cardTypeImage5, cardTypeImage4, cardTypeImage3, cardTypeImage2, cardTypeImage1};
		String[] typesArray;
		String type;
		int theIndex = 0;
		
		typesArray = supportCardTypes.split(",");
		for (int i = typesArray.length - 1; i >= 0; i--) {
			type = typesArray[i];
			if (isValidCardType(type) && theIndex < imageViewArray.length) {
				ImageView image = imageViewArray[theIndex];
				image.setVisibility(View.VISIBLE);
				image.setImageResource(getCardImageResource(type));
				theIndex++;
			}
		}
		
		for (int i = theIndex; i < imageViewArray.length; i++) {
			ImageView image = imageViewArray[i];
			// INVISIBLE, unlike GONE, keeps the slot's space in the layout.
			image.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * When a supported type is detected, only its logo shows, in slot 5. Otherwise the full
	 * supported set is restored.
	 */
	private void updateCardTypeAfterCardNumberChanged() {
		String cardNo = getCardNoDigits();
		
		String cardType = detectCardTypeForCardNumber(cardNo);
		if (cardType != null) {
			cardTypeImage5.setVisibility(View.VISIBLE);
			cardTypeImage5.setImageResource(getCardImageResource(cardType));
			cardTypeImage4.setVisibility(View.INVISIBLE);
			cardTypeImage3.setVisibility(View.INVISIBLE);
			cardTypeImage2.setVisibility(View.INVISIBLE);
			cardTypeImage1.setVisibility(View.INVISIBLE);
		} else {
			setupSupportedCardTypeImages();
		}
	}

	private boolean isValidCardType(String type) {
		return type.equals(CardTypeVisa) ||
				type.equals(CardTypeMaster) ||
				type.equals(CardTypeMeastro) ||
				type.equals(CardTypeJCB) ||
				type.equals(CardTypeAE);
	}
	
	/**
	 * An unknown code falls back to the op_visa drawable.
	 */
	private int getCardImageResource(String type) {
		Map<String, String> imageMap = new HashMap<String, String>();
		imageMap.put(CardTypeVisa, "op_visa");
		imageMap.put(CardTypeMaster, "op_mastercard");
		imageMap.put(CardTypeJCB, "op_jcb");
		imageMap.put(CardTypeMeastro, "op_maestro");
		imageMap.put(CardTypeAE, "op_ae");
		
		String imageName = imageMap.get(type);
		if (imageName == null) {
			return MResource.getIdByName(this, "drawable", "op_visa");
		}
		
		return MResource.getIdByName(this, "drawable", imageName);
	}
	
	/**
	 * Tries the types in a fixed order: Visa, Master, JCB, Meastro and AE. Each type is tried only
	 * if its code occurs in the supportCardTypes string, and the first pattern that matches wins.
	 * An empty number gives null.
	 */
	private String detectCardTypeForCardNumber(String cardNumber) {
		String cardType = null;
		
		if (cardNumber.isEmpty() == false) {
			String supportCardTypes = this.supportCardTypes;
			if (supportCardTypes.contains(CardTypeVisa) && stringMatchRegex(cardNumber, visaRegex)) {
				cardType = CardTypeVisa;
			} else if (supportCardTypes.contains(CardTypeMaster) && stringMatchRegex(cardNumber, masterRegex)) {
				cardType = CardTypeMaster;
			} else if (supportCardTypes.contains(CardTypeJCB) && stringMatchRegex(cardNumber, jcbRegex)) {
				cardType = CardTypeJCB;
			} else if (supportCardTypes.contains(CardTypeMeastro) && stringMatchRegex(cardNumber, meastroRegex)) {
				cardType = CardTypeMeastro;
			} else if (supportCardTypes.contains(CardTypeAE) && stringMatchRegex(cardNumber, aeRegex)) {
				cardType = CardTypeAE;
			}
		}

		return cardType;
	}
	
	private boolean checkCardNumber(String cardNumber) {
		return detectCardTypeForCardNumber(cardNumber) != null;
	}
	
	private boolean stringMatchRegex(String string, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(string);
		
		// find() is used, but because every pattern is anchored it succeeds only when the whole
		// string matches.
		return matcher.find();
	}

	/**
	 * When isOK is true, the underline turns gray and the tip is hidden, and tipMessage is
	 * ignored. Otherwise, both the underline and the tip take the danger color and the message is
	 * shown.
	 */
	private void updateInfoTip(boolean isOK, View line, TextView tipTextView, String tipMessage) {
		if(isOK) {
			line.setBackgroundColor(getResources().getColor(MResource.getIdByName(this, "color", "op_flat_gray_dark")));
			tipTextView.setVisibility(View.INVISIBLE);
		} else {
			line.setBackgroundColor(getResources().getColor(MResource.getIdByName(this, "color", "op_dangerColor")));
			tipTextView.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "op_dangerColor")));
			tipTextView.setVisibility(View.VISIBLE);
			tipTextView.setText(tipMessage);
		}
	}
	
	/**
	 * Removes every non-digit character, including the spaces added by reformatCardNumber, so
	 * checks and requests see only the bare number.
	 */
	private String getCardNoDigits() {
		String cardNo_no_spaces = card_no.getText().toString().trim();
		//keep digits only
		return cardNo_no_spaces.replaceAll("[^\\d]", "");
	}
	
	/**
	 * An empty number gets the "empty" message. Otherwise the number must pass the Luhn check and
	 * also match the pattern of a supported type.
	 */
	private boolean checkCardNo() {
		String card_no_text = getCardNoDigits();
		boolean cardNoValid = false;
		
		if (card_no_text.isEmpty()) {
			updateInfoTip(false, card_no_line, card_no_tip, getResString("card_number_empty"));
		} else {
			cardNoValid = luhnCheck(card_no_text) && checkCardNumber(card_no_text);
			updateInfoTip(cardNoValid, card_no_line, card_no_tip, getResString("card_number_incorrect"));
		}
		
		return cardNoValid;
	}
	
	private boolean checkMonthYear() {
		boolean monthYearOK = false;
		
		int monthPos = spinner_month.getSelectedItemPosition();
		int yearPos = spinner_year.getSelectedItemPosition();
		
		if (monthPos == 0 || yearPos == 0) {
			// If neither spinner is chosen, the missing month is reported rather than the year.
			updateInfoTip(false, month_year_line, year_month_tip, monthPos == 0 ? getResString("card_month_empty") : getResString("card_year_empty"));
		} else {
			String year = spinner_year.getSelectedItem().toString();
			String month = spinner_month.getSelectedItem().toString();
			monthYearOK = yearAndMonthCheck(year, month);
			updateInfoTip(monthYearOK, month_year_line, year_month_tip, getResString("card_year_month_incorrect"));
		}
		
		return monthYearOK;
	}
	
	private boolean checkSecureCVV(String card_no_text) {
		String secure_code_text = secure_code.getText().toString().trim();
		boolean cvvOK = false;
		
		if (secure_code_text.isEmpty()) {
			updateInfoTip(false, cvv_line, cvv_tip, getResString("card_security_code_empty"));
		} else {
			// Only the length is checked: 4 digits for numbers starting with 34 or 37, and 3 for
			// all others.
			int expectedCvvLength = 3;
			
			//AE card check
			if (card_no_text.startsWith("34") || card_no_text.startsWith("37")) {
				expectedCvvLength = 4;
			}
			
			cvvOK = secure_code_text.length() == expectedCvvLength;
			updateInfoTip(cvvOK, cvv_line, cvv_tip, getResString("card_security_code_incorrect"));
		}
		
		return cvvOK;
	}
	
	private boolean checkCardName() {
		String cardName = card_name.getText().toString().trim();
		
		boolean nameOK = !cardName.isEmpty();
		updateInfoTip(nameOK, card_name_line, card_name_tip, getResString("card_name_empty")); 
		return nameOK;
	}
	
	/**
	 * All four checks run before the results are combined, so every invalid field shows its tip at
	 * once. Month and year are stored as the spinner strings, for example "03" and a four-digit
	 * year.
	 */
	private boolean checkParam(){
		String card_no_text = getCardNoDigits();
		String secure_code_text = secure_code.getText().toString().trim();
		String cardName = card_name.getText().toString().trim();
		
		boolean cardNoValid = checkCardNo();
		boolean monthYearOK = checkMonthYear();
		boolean cvvOK = checkSecureCVV(card_no_text);
		boolean cardNameOK = checkCardName();
				
		boolean result;
		
		// The card values reach the request info only when every field is valid.
		if (cardNoValid && monthYearOK && cvvOK && cardNameOK) {
			GarnoDex pay = GarnoDex.getInstance();
			pay.setReqInfoValue("card_number", card_no_text);
			pay.setReqInfoValue("card_secureCode", secure_code_text);
			pay.setReqInfoValue("card_month", spinner_month.getSelectedItem().toString());
			pay.setReqInfoValue("card_year", spinner_year.getSelectedItem().toString());
			pay.setReqInfoValue("card_name", cardName);
				
			result = true;
			} else {
			result = false;
		}
		
		return result;
	}
	
	private String getResString(String resString) {
		// Looks up string resources by name through MResource rather than through generated IDs.
		return getString(MResource.getStringID(this,resString));
	}
	
    @Override  
    protected void onStop() {  
        super.onStop();  
    	// Dismissing here leaves the HTTP request running. doHttpListener checks the dialog for
    	// null before dismissing it.
    	if ( (progressDialog != null) && (progressDialog.isShowing()) ){
    		progressDialog.dismiss();
			progressDialog = null;
    	}
    }
    
    @Override
    protected void onPause(){
      super.onPause();
      // Leaving the screen also closes the loading dialog, even while a request is still in
      // progress.
      if ( (progressDialog != null) && (progressDialog.isShowing()) ){
		progressDialog.dismiss();
		progressDialog = null;
      }
    }

    @Override
    protected void onDestroy() { 
      super.onDestroy();
      // Closes any dialog that is still showing, so it does not outlive the activity.
      if ( (progressDialog != null) && (progressDialog.isShowing()) ){
		progressDialog.dismiss();
		progressDialog = null;
	  }
    }
}
