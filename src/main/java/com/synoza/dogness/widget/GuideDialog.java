/*
 * Steps through a sequence of guide pages, one layout at a time, inside a single dialog that fills
 * the screen width and cannot be cancelled. All state is static, so only one guide runs at a time,
 * and calling show again replaces it. show opens the first page; each tap on a page or press of
 * Back calls showNext, which swaps in the next layout. After the last page, showNext dismisses the
 * dialog and clears the static references.
 */
package com.synoza.dogness.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class GuideDialog {
	private static Activity activity;
	private static int currentIndex = 0;
	private static int[] layoutIds;
	private static Dialog dialog;
	private static View.OnClickListener nextPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showNext();
			
		}
	};

	public static void show(Activity act,int[] layouts) {
		// An empty array returns before any state is touched, so no dialog opens.
		if (layouts.length==0) {
			return;
		}
		currentIndex = 0;
		layoutIds = layouts;
		activity = act;
		dialog = new AlertDialog.Builder(act).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Back advances to the next page instead of closing, and the dialog is not cancelable, so
		// Back cannot skip the rest of the guide.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface stop, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					showNext();
				}
				return false;
			}
		});
		// On an AlertDialog, show() must come before setContentView and before the window
		// attributes are changed, because showing the dialog installs the AlertDialog's own
		// content.
		dialog.show();
		Window window = dialog.getWindow();
		
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		View view = LayoutInflater.from(act).inflate(layouts[0], null);
		view.setOnClickListener(nextPageListener);
		dialog.setContentView(view);

	}
	
	private static void showNext(){
		if (dialog == null || activity == null) {
			return;
		}
		// Example with three layouts: index 0 is shown first, the next two taps move to 1 and then
		// 2, and a tap at index 2 (length - 1) closes the guide.
		if (currentIndex==layoutIds.length-1) {
			dialog.dismiss();
			// Clearing these lets go of the Activity; any later tap or key event stops at the null
			// check above.
			dialog = null;
			activity = null;
			layoutIds = null;
		}else{
			View view = LayoutInflater.from(activity).inflate(layoutIds[++currentIndex], null);
			view.setOnClickListener(nextPageListener);
			dialog.setContentView(view);
		}
	}


}
