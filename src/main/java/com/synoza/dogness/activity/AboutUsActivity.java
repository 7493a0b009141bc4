/*
 * Shows the About Us screen, setting its title and showing a back button that closes the activity
 * when tapped.
 */
package com.synoza.dogness.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUsActivity extends BaseActivity {
	
	/**
	 * The ViewInject annotation supplies both the view and its click handler, so only titleTv is
	 * looked up by hand in onCreate.
	 */
	@ViewInject( click = "onBackClick" , id = R.id.ibtn_left)
	
	private ImageButton backIbtn;
	private TextView titleTv;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_about_us);
	
		titleTv = (TextView) this.findViewById(R.id.tv_title);
	}

	


	@Override
	protected void initData() {


		titleTv.setText(this.getString(R.string.about_us));
		backIbtn.setVisibility(View.VISIBLE);

	}
	
	
	public void onBackClick(View view) {
		this.finish();
	}

}
