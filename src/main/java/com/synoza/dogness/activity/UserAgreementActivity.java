/*
 * Shows a static screen loaded from its layout, with the title bar text set to the agreement
 * string and a left button that closes the screen and reports a cancelled result to the caller.
 */
package com.synoza.dogness.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserAgreementActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	/**
	 * The click value names the handler method by string, so it must keep matching onBackClick
	 * below.
	 */
	@ViewInject(id = R.id.ibtn_left, click = "onBackClick")
	private ImageButton backIbtn;

	@Override
	protected void onCreate() {
		// The layout must be set here because BaseActivity injects the annotated views only after
		// this returns, and it looks them up in this layout.
		setContentView(R.layout.activity_user_agreement);

	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.User_agreement);
		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setVisibility(View.VISIBLE);
	}

	public void onBackClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

}
