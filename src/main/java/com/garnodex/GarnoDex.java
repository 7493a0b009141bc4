package com.garnodex;

import android.content.Context;
import android.content.Intent;

import com.garnodex.http.GarnoDexDoHttp;
import com.garnodex.ui.CreditCardActivity;
import com.garnodex.ui.MethodsActivity;
import com.garnodex.util.CommonUtil;
import com.garnodex.util.RequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * garnodex for android sdk manager
 */

public class GarnoDex {

    /**
     * The enum ocean signs type.
     */
    public enum OceanSignType {
        OceanSignTypeDirect,
        OceanSignTypeWeb,
        OceanSignTypeSign,
    }

    /**
     * The enum ocean reqs type.
     */
    public enum OceanReqType {
        OceanReqTypePayMethods,
        OceanReqTypePay,
        OceanReqTypeSign,

    }

    /**
     * Error codes reported through {@link GarnoDexListener#onResult}.
     */
    public enum OceanErrorCode {
        OPErrorCodeSDKSettings,
        OPErrorCodeRequestInvalid,
        OPErrorCodeResponseInvalid,
        OPErrorCodeNetworkFailure,
        OPErrorCodeUserCancel,
        OPErrorCodeUnknown,
        OPErrorCodeAlipayNotInstalled,
        OPErrorCodePayFailure,
        OPErrorCodePaySuccess,
        OPErrorCodeWechatNotInstalled,
    }

    /**
     * Whether the payment may be retried after a failure.
     */
    private boolean retryPayWhenFail = false;

    /**
     * Is retry pay when fail boolean.
     *
     * @return the boolean
     */
    public boolean isRetryPayWhenFail() {
        return retryPayWhenFail;
    }

    /**
     * Sets retry pay when fail.
     *
     * @param retryPayWhenFail the retry pay when fail
     */
    public void setRetryPayWhenFail(boolean retryPayWhenFail) {
        this.retryPayWhenFail = retryPayWhenFail;
    }

    /**
     * sdk 对象
     */
    private static GarnoDex instance;

    /**
     * garnodex client 交互接口返回
     */
    public interface GarnoDexListener {

        /**
         * On result.
         *
         * @param data            the data
         * @param isPay           the is pay
         * @param garnoDexErrInfo the ocean pay err info
         */
        void onResult(Object data, boolean isPay, Map<String, Object> garnoDexErrInfo);
    }

    private String packageNameForR = null;

    /**
     * title bar 背景色
     */
    private int titleBarColor = -1;

    /**
     * pay button 背景色
     */
    private int payButtonColor = -1;

    /**
     * Gets title bar color.
     *
     * @return the title bar color
     */
    public int getTitleBarColor() {
        return titleBarColor;
    }

    /**
     * Sets title bar color.
     *
     * @param titleBarColor the title bar color
     */
    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    /**
     * Gets pay button color.
     *
     * @return the pay button color
     */
    public int getPayButtonColor() {
        return payButtonColor;
    }

    /**
     * Sets pay button color.
     *
     * @param payButtonColor the pay button color
     */
    public void setPayButtonColor(int payButtonColor) {
        this.payButtonColor = payButtonColor;
    }

    /**
     * Gets package name for r.
     *
     * @return the package name for r
     */
    public String getPackageNameForR() {
        return packageNameForR;
    }

    /**
     * Sets package name for r.
     *
     * @param packageNameForR the package name for r
     */
    public void setPackageNameForR(String packageNameForR) {
        this.packageNameForR = packageNameForR;
    }

    /**
     * The listener that receives the payment result.
     */
    private GarnoDexListener listener;

    /**
     * Gets listener.
     *
     * @return the listener
     */
    public GarnoDexListener getListener() {
        return listener;
    }

    /**
     * The request info passed to {@link #startPayWithParams}.
     */
    private Map<String, String> reqInfo;

    /**
     * Gets req info.
     *
     * @return the req info
     */
    public Map<String, String> getReqInfo() {
        return reqInfo;
    }

    /**
     * Trims every reqInfo value and escapes:
     * "<" ----> "&lt;"
     * ">" ----> "&gt;"
     * "'" ----> "&#039;"
     * "\"" ----> "&quot;"
     */
    public void encodingReqInfo() {
        // Every value must be a non-null String, or the cast or trim throws. Values are rewritten
        // in place in the caller's map. Example: " <b> " becomes "&lt;b&gt;".
        Set entrySet = reqInfo.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry inputField = (Map.Entry) it.next();
            String value = (String) inputField.getValue();
            value = value.trim();
            value = value.replace("<", "&lt;");
            value = value.replace(">", "&gt;");
            value = value.replace("'", "&#039;");
            value = value.replace("\"", "&quot;");
            inputField.setValue(value);
        }
    }

    private GarnoDex() {
    }

    /**
     * Gets instance. 单例方法
     *
     * @return the instance
     */
    static public GarnoDex getInstance() {
        // Created lazily on first use. All settings, the listener and the current request live on
        // this one shared object.
        if (null == instance) {
            instance = new GarnoDex();
        }
        return instance;
    }

    /**
     * Your merchant account
     */
    private String account;

    /**
     * Gets account.
     *
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * Sets account.
     *
     * @param account the account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Your terminal number
     */
    private String terminal;

    /**
     * Gets terminal.
     *
     * @return the terminal
     */
    public String getTerminal() {
        return terminal;
    }

    /**
     * Sets terminal.
     *
     * @param terminal the terminal
     */
    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    /**
     * Your secure code
     */
    private String secureCode;

    /**
     * Gets secure code.
     *
     * @return the secure code
     */
    public String getSecureCode() {
        return secureCode;
    }

    /**
     * Sets secure code.
     *
     * @param secureCode the secure code
     */
    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    /**
     * 测试或生产环境切换
     */
    private boolean isTestMode = true;

    /**
     * Whether the SDK runs in test mode.
     *
     * @return the test mode
     */
    public boolean getTestMode() {
        return isTestMode;
    }

    /**
     * Sets test mode.
     *
     * @param testMode the test mode
     */
    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    /**
     * Gets req info value.
     *
     * @param fieldKey the field key
     * @return the req info value, or null when missing
     */
    public String getReqInfoValue(String fieldKey) {
        // Returns null when no request is set, when the key is absent, or when the key maps to
        // null.
        String value = null;
        if ((reqInfo != null) && true == reqInfo.containsKey(fieldKey))
            value = reqInfo.get(fieldKey);

        return value;
    }

    /**
     * Sets req info value.
     *
     * @param fieldKey   the field key
     * @param fieldValue the field value
     * @return false when there is no req info
     */
    public boolean setReqInfoValue(String fieldKey, String fieldValue) {
        boolean isSuccess = false;
        if (reqInfo != null) {
            // reqInfo is the caller's own map, so this write is visible to the caller. A map that
            // rejects put will throw here.
            reqInfo.put(fieldKey, fieldValue);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 检查SDK设置项
     *
     * @return rtn map
     */
    private Map<String, Object> checkSDKSettingError() {
        Map<String, Object> rtn = new HashMap<>();

        if (null == account) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need account field");
        }

        if (null == terminal) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need terminal field");
        }

        if (null == secureCode) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need secureCode field");
        }

        if (!rtn.containsKey("desc")) {
            rtn.put("result", true);
        }

        return rtn;
    }

    /**
     * 在支付请求字典 里更新SDK设置环境 (terminal , account, secureCode )
     */
    private void updateSDKSettingsWithRequest() {
        // A value in the request takes priority and is copied into the SDK settings. When the
        // request lacks it, the SDK setting is written into the request.
        String account = getReqInfoValue("account");
        if (null != account) {
            setAccount(account);
        } else {
            setReqInfoValue("account", this.account);
        }

        String terminal = getReqInfoValue("terminal");
        if (null != terminal) {
            setTerminal(terminal);
        } else {
            setReqInfoValue("terminal", this.terminal);
        }

        String secureCode = getReqInfoValue("secureCode");
        // secureCode is moved out of the request into the settings, so it is not left in reqInfo.
        if (null != secureCode) {
            setSecureCode(secureCode);
            reqInfo.remove("secureCode");
        }
    }

    /**
     * 检查支付请求字典的字段; an empty field gets the default value when one is given.
     *
     * @param fieldName    the field name
     * @param isRequired   whether the field is required
     * @param defaultValue the default value
     * @return the boolean
     */
    private boolean checkField(String fieldName, boolean isRequired, String defaultValue) {
        boolean isOK = true;
        String value = getReqInfoValue(fieldName);

        // A missing or whitespace-only value counts as empty. It is replaced only when
        // defaultValue is not null.
        if (0 == CommonUtil.trimToEmpty(value).length()) {
            if (isRequired) {
                if (defaultValue != null) {
                    setReqInfoValue(fieldName, defaultValue);
                } else {
                    isOK = false;
                }
            } else {
                if (defaultValue != null) {
                    setReqInfoValue(fieldName, defaultValue);
                }
            }
        }

        return isOK;
    }

    /**
     * 检查支付请求字典
     *
     * @return rtn map
     */
    private Map<String, Object> checkDirectPayRequestDict() {
        updateSDKSettingsWithRequest();

        // rtn starts as a failure. Only the final branch flips result to true and drops errorCode.
        Map<String, Object> rtn = new HashMap<>();
        rtn.put("result", false);
        rtn.put("errorCode", OceanErrorCode.OPErrorCodeRequestInvalid);

        // A missing methods value is stored as "" so later steps find the key.
        String methods = getReqInfoValue("methods");
        if (null == methods) {
            methods = "";
        }
        setReqInfoValue("methods", methods);

        String createQuickPay = getReqInfoValue("createQuickPay");
        // customer_id is checked only when createQuickPay is exactly "1". Up to 50 characters is
        // accepted.
        if (null != createQuickPay && createQuickPay.equals("1")) {
            String customer_id = getReqInfoValue("customer_id");
            if (null == customer_id) {
                rtn.put("desc", "Invalid customer_id field");
                return rtn;
            } else if (customer_id.length() > 50) {
                rtn.put("desc", "Invalid customer_id field ,length should less than 50");
                return rtn;
            }
        }

        if (!checkField("order_number", true, null)) {
            rtn.put("desc", "Invalid order_number field");
        } else if (!checkField("order_currency", true, null)) {
            rtn.put("desc", "Invalid order_currency field");
        } else if (!checkField("order_amount", true, null)) {
            rtn.put("desc", "Invalid order_amount field");
        } else if (!checkField("order_notes", false, "")) {
            rtn.put("desc", "Invalid order_notes field");
        } else if (!checkField("billing_id", false, "")) {
            rtn.put("desc", "Invalid billing_id field");
        } else if (!checkField("billing_firstName", true, null)) {
            rtn.put("desc", "Invalid billing_firstName field");
        } else if (!checkField("billing_lastName", true, null)) {
            rtn.put("desc", "Invalid billing_lastName field");
        } else if (!checkField("billing_email", true, null)) {
            rtn.put("desc", "Invalid billing_email field");
        } else if (!checkField("billing_phone", true, null)) {
            rtn.put("desc", "Invalid billing_phone field");
        } else if (!checkField("billing_country", true, null)) {
            rtn.put("desc", "Invalid billing_country field");
        } else if (!checkField("billing_state", false, "")) {
            rtn.put("desc", "Invalid billing_state field");
        } else if (!checkField("billing_city", true, null)) {
            rtn.put("desc", "Invalid billing_city field");
        } else if (!checkField("billing_address", true, null)) {
            rtn.put("desc", "Invalid billing_address field");
        } else if (!checkField("billing_zip", true, null)) {
            rtn.put("desc", "Invalid billing_zip field");
        } else if (!checkField("backUrl", true, null)) {
            rtn.put("desc", "Invalid backUrl field");
        } else if (!checkField("pages", false, null)) {
            rtn.put("desc", "Invalid pages field");
        } else if (!checkField("accountName", false, "")) {
            rtn.put("desc", "Invalid accountName field");
        } else if (!checkField("productName", false, "")) {
            rtn.put("desc", "Invalid productName field");
        } else {
            rtn.put("result", true);
            rtn.remove("errorCode");
        }

        return rtn;
    }

    /**
     * GarnoDex 客户端开始支付
     *
     * @param context          the context
     * @param oceaPayReqInfo   the ocea pay req info
     * @param garnoDexListener the ocean pay listener
     */
    public void startPayWithParams(Context context, Map<String, String> oceaPayReqInfo, final GarnoDexListener garnoDexListener) {
        // Each call replaces the listener and request held by the singleton before any check runs.
        listener = garnoDexListener;
        reqInfo = oceaPayReqInfo;

        // Java asserts are off unless enabled, so a null listener is not stopped here. The
        // listener must be non-null, or the onResult calls below throw.
        assert listener != null : "garnoDexListener can not be null";

        // An empty or null request is reported with isPay true, and nothing else runs.
        if (null == oceaPayReqInfo || (oceaPayReqInfo != null && oceaPayReqInfo.size() == 0)) {
            Map<String, Object> rtn = new HashMap<>();
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "oceaPayReqInfo is null or oceaPayReqInfo size() == 0");
            listener.onResult(null, true, rtn);
            return;
        }

        String methods = getReqInfoValue("methods");
        String payment_bankInfo = getReqInfoValue("payment_bankInfo");
        // The settings and field checks run only when methods or payment_bankInfo is missing. When
        // both are present, both checks are skipped.
        if ((methods == null) || (payment_bankInfo == null)) {
            // 检查SDK设置项
            Map<String, Object> rtn = checkSDKSettingError();
            if (!((Boolean) rtn.get("result"))) {
                listener.onResult(null, true, rtn);
                return;
            }

            // 检查支付请求字典
            rtn = checkDirectPayRequestDict();
            if (!((Boolean) rtn.get("result"))) {
                listener.onResult(null, true, rtn);
                return;
            }
        }

        // 默认的用户ip地址 0.0.0.0
        setReqInfoValue("billing_ip", "0.0.0.0");

        String supportCardTypes = null;
        // methods still holds the value read before the checks, so only an exact "Credit Card"
        // goes to the saved method list.
        if ("Credit Card".equals(methods)) {
            String responseString;

            // Any failure while reading or parsing is ignored, and the flow falls back to the
            // method chooser.
            try {
                responseString = RequestUtil.readMethodString(context);
                if (null != responseString && (!responseString.isEmpty())) {
                    // 判断是否可以显示Credit Card页面，并获取支持的支付类型
                    List<Map<String, Object>> data = GarnoDexDoHttp.parseResponseInfo(responseString, true);
                    Map<String, Object> infoDic = MethodsActivity.containMethod(data, "Credit Card");
                    if (null != infoDic) {
                        supportCardTypes = (String) infoDic.get("supportCardTypes");
                    }
                }
            } catch (Exception e) {
            }
        }

        // With no card types, the user picks a method first. Otherwise card entry opens directly
        // with the types passed as an extra.
        if ((null == supportCardTypes) || supportCardTypes.isEmpty()) {
            startMethodActivity(context);
        } else {
            startCreditCardActivity(context, supportCardTypes);
        }
    }

    /**
     * 开启 MethodsActivity
     */
    private void startMethodActivity(Context context) {
        Intent intent = new Intent(context, MethodsActivity.class);

        // No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity for startActivity to
        // succeed.
        context.startActivity(intent);
    }

    /**
     * 开启 CreditCardActivity
     *
     * @param supportCardTypes the support card types
     */
    private void startCreditCardActivity(Context context, String supportCardTypes) {
        Intent intent = new Intent(context, CreditCardActivity.class);

        intent.putExtra("supportCardTypes", supportCardTypes);
        intent.putExtra("needLoadSupportCardTypes", true);

        context.startActivity(intent);
    }
}
