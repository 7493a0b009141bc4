/*
 * Runs a credit-card payment for one order through the GarnoDex SDK. The constructor stores the
 * context, the terminal data fetched from the server and a StatusCallback. startPayment configures
 * the shared GarnoDex instance from the terminal data, builds the request map from the order
 * arguments and the current user, and starts the payment with payListener. The listener turns the
 * SDK's result into a status code and passes it to payCallback.
 */
package com.synoza.dogness.api;

import android.content.Context;
import android.util.Log;

import com.synoza.dogness.biz.StatusCallback;
import com.synoza.dogness.dto.TerminalDataDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.StringUtil;
import com.garnodex.GarnoDex;

import java.util.HashMap;
import java.util.Map;

/**
 * payment manager
 */
public class PaymentManager {

    /**
     * Maps the GarnoDex result to a status: -1 for user cancel, 0 for any other failure, 1 for
     * success. msg is the response text, or empty when there is none.
     */
    GarnoDex.GarnoDexListener payListener = new GarnoDex.GarnoDexListener() {
        @Override
        public void onResult(Object garnoDexRespInfo, boolean error, Map<String, Object> errorInfo) {
            String msg = "";
            if (garnoDexRespInfo != null) {
                msg = garnoDexRespInfo.toString();
                Log.i("******", msg);
            }
            if (error) {
                if (errorInfo.get("errorCode").equals(GarnoDex.OceanErrorCode.OPErrorCodeUserCancel)) {
                    payCallback.onResult(-1, msg);
                } else {
                    payCallback.onResult(0, msg);
                }
            } else {
                payCallback.onResult(1, msg);
            }
        }
    };

    /**
     * Process-wide SDK object; startPayment sets its account, terminal, secure code and test mode
     * from terminalData on every call.
     */
    private GarnoDex garnoDex = GarnoDex.getInstance();

    private Context context;

    private StatusCallback payCallback;

    private TerminalDataDTO terminalData;

    public PaymentManager(Context context, TerminalDataDTO terminalDataDTO,
                          StatusCallback listener) {
        this.context = context;
        this.payCallback = listener;
        this.terminalData = terminalDataDTO;
    }

    /**
     * Start a credit card payment with GarnoDex
     *
     * @param orderAmount
     * @param order_number
     * @param order_currency
     * @param email
     */
    public void startPayment(String orderAmount, String order_number,
                             String order_currency, String email) {
        // Dereferences terminalData, so it must not be null; retrying after a failed payment is
        // turned off.
        garnoDex.setTestMode(terminalData.isTestMode());
        Map<String, String> reqInfo = new HashMap<String, String>();
        garnoDex.setRetryPayWhenFail(false);
        garnoDex.setAccount(terminalData.getAccount());
        garnoDex.setTerminal(terminalData.getTerminal());
        garnoDex.setSecureCode(terminalData.getCode());
        // Billing fields start as "N/A". Only the first name, email and phone can be replaced from
        // the user, so last name, country, state, city, address and zip always go out as "N/A".
        String productName = "Pawtrack pack";// 订单名
        String merchantName = "Pawtrack";
        String order_amount = orderAmount;
        String billing_firstName = "N/A";// 用户名和姓
        String billing_lastName = "N/A";
        String billing_email = "N/A";
        String billing_phone = "N/A";
        String billing_country = "N/A";
        String billing_city = "N/A";
        String billing_address = "N/A";
        String billing_zip = "N/A";
        String billing_state = "N/A";

        // With no current user every billing field stays "N/A". A user without an email gets an
        // address built from the user id, so billing_email is never empty when a user exists.
        UserDTO userDTO = UserService.getInstance().getCurrentUser(context);
        if (userDTO != null) {
            if (!StringUtil.isEmpty(userDTO.getNick_name()))
                billing_firstName = userDTO.getNick_name();
            if (!StringUtil.isEmpty(userDTO.getEmail()))
                billing_email = userDTO.getEmail();
            else
                billing_email = userDTO.getId() + "@pawtrack.example";
            if (!StringUtil.isEmpty(userDTO.getMobile()))
                billing_phone = userDTO.getMobile();
        }
        // The same callback URL from the terminal data serves as both the return address and the
        // notification address.
        reqInfo.put("backUrl", terminalData.getCallbackUrl());
        reqInfo.put("noticeUrl", terminalData.getCallbackUrl());
        reqInfo.put("accountName", merchantName);
        reqInfo.put("productName", productName);
        reqInfo.put("order_number", order_number);
        reqInfo.put("order_currency", order_currency);
        reqInfo.put("order_amount", order_amount);
        reqInfo.put("order_notes", "");

        reqInfo.put("billing_firstName", billing_firstName);
        reqInfo.put("billing_lastName", billing_lastName);
        reqInfo.put("billing_email", billing_email);
        reqInfo.put("billing_phone", billing_phone);
        reqInfo.put("billing_country", billing_country);
        reqInfo.put("billing_state", billing_state);
        reqInfo.put("billing_city", billing_city);
        reqInfo.put("billing_address", billing_address);
        reqInfo.put("billing_zip", billing_zip);

        // Fixed request settings: credit card as the only method, createQuickPay "0", and a
        // constant customer_id.
        reqInfo.put("methods", "Credit Card");
        reqInfo.put("createQuickPay", "0");
        reqInfo.put("customer_id", "12345678901234567890");
        Log.d("*****", reqInfo.toString());
        // The outcome arrives asynchronously in payListener, which reports it through payCallback.
        garnoDex.startPayWithParams(context, reqInfo, payListener);
    }
}
