/*
 * Shows short toasts through one static Toast, cancelling the previous one first so messages
 * replace each other rather than queue.
 */
package com.synoza.dogness.util2;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new toast replaces the one still showing.
 */
public class MessageUtil {
	private static Toast toast;

	public static void showToastById(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String msg) {
		cancelToast();
		// The application context keeps the static field from holding an Activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
