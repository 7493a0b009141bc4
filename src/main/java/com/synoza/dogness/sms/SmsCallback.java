/*
 * Receives SmsVerifier's result: the code-request flag, success, or an error message.
 */
package com.synoza.dogness.sms;

public interface SmsCallback {

	void onSuccess();

	void onError(String message);

	void onVerified(boolean isSmart);
}
