package com.synoza.dogness.biz;

/**
 * Interacting with Business Layer Interface (UI)
 */
public interface ResultCallback {

    /**
     * The operation starts
     */
    void onStart();

    /**
     * operation succeeded
     *
     * @param data data
     */
    void onSuccess(Object data);

    /**
     * The operation failed
     *
     * @param errorCode error code
     */
    void onError(int errorCode);
}
