/*
 * Turns an async-http-client JSON response into a single onResult(status, data) call for a
 * subclass, showing a loading dialog and toasts along the way. The library calls onStart, which
 * shows the dialog unless noDialog is set. parseResponse then parses the body into an ApiResponse,
 * which the library passes to onSuccess or onFailure. handleSuccess converts the payload to
 * resultType, toasts for known header statuses and calls onResult, while handleFailure maps the
 * exception to an ERROR_* code. Both paths dismiss the dialog that onStart created and then call
 * onFinish.
 */
package com.synoza.dogness.api2;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_SERVER;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;
import static com.synoza.dogness.api2.ApiConfig.STATUS_DEVICE_DISCONNECTED;
import static com.synoza.dogness.api2.ApiConfig.STATUS_DEVICE_EXPIRED;
import static com.synoza.dogness.api2.ApiConfig.STATUS_EMOJI_NOT_ALLOWED;
import static com.synoza.dogness.api2.ApiConfig.STATUS_NO_LCT_TIME;
import static com.synoza.dogness.api2.ApiConfig.STATUS_REQUEST_FAILED;
import static com.synoza.dogness.api2.ApiConfig.STATUS_SMS_ERROR;
import static com.synoza.dogness.api2.ApiConfig.STATUS_TOKEN_INVALID;
import static com.synoza.dogness.api2.ApiConfig.STATUS_TOKEN_LOGGED_IN;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.test.FileLogger;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.LoadingDialog;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.net.ConnectException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

/**
 * API response handler (using Gson).
 */
public abstract class ApiJsonHandler<T> extends BaseJsonHttpResponseHandler<Object> {

    /**
     * context backs the dialog and every toast; resultType is the Type the payload is converted to
     * in handleSuccess.
     */
    private Context context;
    private Type resultType;
    private LoadingDialog progressDialog;
    /**
     * A value of 0, the default for constructors that do not take it, selects
     * R.string.random_loading instead.
     */
    private int messageResId;
    private boolean noDialog;
    private boolean showPetLoading = false;

    public ApiJsonHandler(Context context, Type resultType) {
        this.context = context;
        this.resultType = resultType;
    }

    public ApiJsonHandler(Context context, Type resultType, int msgResId) {
        this.context = context;
        this.resultType = resultType;
        this.messageResId = msgResId;
    }

    public ApiJsonHandler(Context context, Type resultType, boolean noDialog) {
        this.context = context;
        this.resultType = resultType;
        this.noDialog = noDialog;
    }

    /**
     * Only this constructor sets showPetLoading; the others leave it false, and it becomes the
     * second argument to showLoading.
     */
    public ApiJsonHandler(Context context, Type resultType, boolean noDialog, boolean showPetLoading) {
        this.context = context;
        this.resultType = resultType;
        this.showPetLoading = showPetLoading;
        this.noDialog = noDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // progressDialog is assigned only here, so whenever noDialog is false, the dismiss calls
        // in handleSuccess and handleFailure depend on onStart having run first.
        if (!noDialog) {
            progressDialog = new LoadingDialog(context);
            if (messageResId != 0)
                progressDialog.showLoading(messageResId, showPetLoading);
            else
                progressDialog.showLoading(R.string.random_loading, showPetLoading);
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onFinish() {
        // This method is always called
    }

    /**
     * Shows the server error message and reports ERROR_SERVER.
     */
    public void onServerError(Throwable error, String content) {
        // The toast shows a fixed string resource rather than content, and the response passed on
        // is null.
        MessageUtil.showToastById(context, R.string.server_error);
        onResult(ERROR_SERVER, null);
    }

    /**
     * Overriding onTimeout, onNetworkError or onServerError replaces both the toast and the
     * onResult call, because handleFailure calls only these methods.
     */
    public void onTimeout() {
        MessageUtil.showToastById(context, R.string.net_time_out);
        onResult(ERROR_TIMEOUT, null);
    }

    public void onNetworkError(Throwable error, String content) {
        MessageUtil.showToastById(context, R.string.net_error);
        onResult(ERROR_NET, null);
    }

    /**
     * Receives the header status and the payload converted to resultType after success, or an
     * ERROR_* code and null after failure; the status may be a server code that ApiConfig does not
     * list.
     */
    public abstract void onResult(int status, Object response);

    @Override
    public Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        // Whatever parseData returns is what the library later passes as the response argument to
        // onSuccess and onFailure.
        return parseData(rawJsonData, isFailure);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
        // The cast matches parseData, which returns an ApiResponse or null.
        handleFailure(statusCode, headers, throwable, rawJsonData, (ApiResponse) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccess(statusCode, headers, rawJsonResponse, (ApiResponse) response);
    }

    public ApiResponse parseData(String rawJsonData, boolean isFailure) throws Throwable {
        // Null or empty raw text skips parsing and yields null; isFailure does not change how a
        // body is parsed.
        if (!StringUtil.isEmpty(rawJsonData)) {
            Type apiResponseType = new TypeToken<ApiResponse>() {
            }.getType();
            try {
                return new Gson().fromJson(rawJsonData, apiResponseType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, ApiResponse response) {
        try {
            Log.i("********** success", rawJsonResponse);
            FileLogger.writeLog("cxlog_net", "********** success" + rawJsonResponse);
            // The payload is written back to JSON and read again as resultType, so whatever form
            // getData() holds, the subclass receives the type given to the constructor.
            Object data = new Gson().fromJson(new Gson().toJson(response.getData()), resultType);
            // 在json解析后再交付相应的处理，发生解析异常时不再交付处理
            int stuats = response.getHeader().getStatus();
            // Every case calls onResult with the same status and data and then returns; the cases
            // differ only in their toast, and the two token cases first send the app back to the
            // main activity. Unlisted codes, STATUS_SUCCESS among them, reach default with no
            // toast.
            switch (stuats) {
                case STATUS_SMS_ERROR:
                    MessageUtil.showToastById(context, R.string.sms_error_468);
                    onResult(stuats, data);
                    return;
                case STATUS_TOKEN_INVALID:
                    SysApplication.returnToMainActivity();
                    MessageUtil.showToastById(context, R.string.tokenInvaild);
                    onResult(stuats, data);
                    return;
                case STATUS_TOKEN_LOGGED_IN:
                    SysApplication.returnToMainActivity();
                    MessageUtil.showToastById(context, R.string.tokenLogged);
                    onResult(stuats, data);
                    return;
                case STATUS_DEVICE_DISCONNECTED:
                    MessageUtil.showToastById(context, R.string.device_disconnected);
                    onResult(stuats, data);
                    return;
                case STATUS_DEVICE_EXPIRED:
                    MessageUtil.showToastById(context, R.string.device_expire);
                    onResult(stuats, data);
                    return;
                case STATUS_REQUEST_FAILED:
                    MessageUtil.showToastById(context, R.string.server_error);
                    onResult(stuats, data);
                    return;
                case STATUS_NO_LCT_TIME:
                    MessageUtil.showToastById(context, R.string.no_lct_time);
                    onResult(stuats, data);
                    return;
                case STATUS_EMOJI_NOT_ALLOWED:
                    MessageUtil.showToastById(context,R.string.cant_enter_emoji);
                    onResult(stuats, data);
                    return;
                // The client-side ERROR_* codes are matched here as well, so a header carrying one
                // of those values gets the same toast as a local failure.
                case ERROR_TIMEOUT:
                    MessageUtil.showToastById(context, R.string.net_time_out);
                    onResult(stuats, data);
                    return;
                case ERROR_NET:
                    MessageUtil.showToastById(context, R.string.net_error);
                    onResult(stuats, data);
                    return;
                case ERROR_SERVER:
                    MessageUtil.showToastById(context, R.string.server_error);
                    onResult(stuats, data);
                    return;
                default:
                    onResult(stuats, data);
            }
        }
        catch (Exception e) {
            // A null response from an empty or unparsable body throws at getData() and lands here,
            // so onResult is never called for it.
            e.printStackTrace();
        } finally {
            // Because this is a finally block, the dismiss and onFinish run on every path out of
            // the method, including after an exception.
            if (!noDialog)
                progressDialog.dismissLoading();
            onFinish();
        }
    }

    /**
     * Returns true for nine codes; STATUS_REQUEST_FAILED and STATUS_EMOJI_NOT_ALLOWED return false
     * even though handleSuccess toasts them.
     */
    public static boolean isErrorStatus(int status){
        return (status == STATUS_TOKEN_LOGGED_IN || status == STATUS_TOKEN_INVALID
                || status == ERROR_NET || status == ERROR_TIMEOUT
                || status == ERROR_SERVER || status == STATUS_DEVICE_DISCONNECTED
                || status == STATUS_DEVICE_EXPIRED || status == STATUS_SMS_ERROR
                || status == STATUS_NO_LCT_TIME);
    }
    public final void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ApiResponse response) {
        Log.i("*****Http onFailure:" + statusCode, "" + rawJsonData);
        FileLogger.writeLog("cxlog_net", "*****Http onFailure:" + rawJsonData);

        // The checks run in order: ConnectException becomes ERROR_NET, ConnectTimeoutException
        // becomes ERROR_TIMEOUT, and any other throwable, or none, becomes ERROR_SERVER. For
        // example, status 500 with message "m" passes "m[500]", and with no throwable it passes
        // "Server error:500".
        if (throwable != null && throwable instanceof ConnectException) {
            onNetworkError(throwable, throwable.getMessage());
        } else if (throwable != null && throwable instanceof ConnectTimeoutException) {
            onTimeout();
        } else if (throwable != null)
            onServerError(throwable, throwable.getMessage() + "[" + statusCode + "]");
        else
            onServerError(new Throwable(), "Server error:" + statusCode);
        // The dismiss comes after the error callback, so onResult runs while the dialog is still
        // showing.
        if (!noDialog)
            progressDialog.dismissLoading();
        onFinish();
    }


}
