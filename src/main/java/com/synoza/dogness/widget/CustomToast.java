/*
 * Builds and shows a Toast whose view is inflated from my_toast, with the given text placed in its
 * textView1. The private constructor means makeText is the only way to create one, and each call
 * builds a new Toast.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoza.dogness.R;

public class CustomToast {

	private Toast toast;

	private CustomToast(Context context, CharSequence text, int duration) {
		View customView = LayoutInflater.from(context).inflate(R.layout.my_toast,
				null);
		TextView customText = (TextView) customView.findViewById(R.id.textView1);
		customText.setText(text);
		toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(customView);
		// FILL with zero offsets is the starting placement; to change it, call setGravity before
		// show.
		toast.setGravity(Gravity.FILL, 0, 0);
	}

	public static CustomToast makeText(Context context, CharSequence text,
			int duration) {
		return new CustomToast(context, text, duration);
	}

	public void show() {
		if (toast != null) {
			toast.show();
		}
	}
	
	public void setGravity(int gravity, int xOffset, int yOffset) {
		if (toast != null) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
	}

}
