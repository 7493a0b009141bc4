/*
 * Callback reporting a request's outcome as one of three status codes plus a message.
 */
package com.synoza.dogness.biz;

/**
 * 请求状态回调
 *
 */
public interface StatusCallback {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = -1;

    void onResult(int status, String message);
}
