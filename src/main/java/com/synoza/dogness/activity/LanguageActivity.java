/*
 * Lists the languages supplied by LanguageManager and puts a check mark on the saved one. Tapping
 * a row saves and applies that language, redraws the marks, and shows a dialog. The dialog's
 * button schedules the app's launch activity to start one second later through AlarmManager and
 * then exits the app, so the whole app restarts in the new language.
 */
package com.synoza.dogness.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.dto.LanguageDTO;
import com.synoza.dogness.util.LanguageManager;
import com.synoza.dogness.widget.ConfirmDialog3;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class LanguageActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	private BaseListAdapter<LanguageDTO> mAdapter;
	@ViewInject(id = R.id.listLanguage, itemClick = "onItemClick")
	private ListView mlistLanguage;
	/**
	 * Holds "default" only until initLanData replaces it with the saved language code, and the
	 * adapter compares each row's code with this value.
	 */
	private String mselShort="default";
	private List<LanguageDTO> mlistData = new ArrayList<LanguageDTO>();
	private void initLanData() {
		mlistData = LanguageManager.getLanguageList(this);
		mselShort = LanguageManager.getSavedLanguage(this);
	}
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_language);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.txt_language);
		backIbtn.setVisibility(View.VISIBLE);
		// This must run before the adapter is built, because initLanData replaces mlistData and
		// the adapter must be given the new list, not the initial empty one.
		initLanData();		
		mAdapter = new BaseListAdapter<LanguageDTO>(this, mlistData, R.layout.item_language) {
			@Override
			public void bindView(ViewHolder helper, LanguageDTO item, int position) {
				LanguageDTO msetLanDto = mlistData.get(position);
				helper.setText(R.id.tv_language, msetLanDto.getLanName());
				// The null check keeps a row without a code from being compared, so such a row is
				// always shown unchecked.
				if (msetLanDto.getLanShort() != null&&msetLanDto.getLanShort().equals(mselShort) ) {
					helper.setImageResource(R.id.isSelected, R.drawable.checkbox_sel_ui);
				}else{
					helper.setImageResource(R.id.isSelected, R.drawable.checkbox_unsel_ui);
				}
			}
		};
		mlistLanguage.setAdapter(mAdapter);
	}

	public void onBackClick(View view) {
		this.finish();
	}
	private void rebootApp(){
		// The launch intent of this app's own package is wrapped in a one-shot PendingIntent, so
		// the scheduled start fires a single time.
		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				mStartActivity, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm is set before exitApp so the relaunch is already scheduled when the app's
		// activities close.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		SysApplication.exitApp();
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Only non-negative positions are used as indexes into mlistData.
		if (position >= 0) {
			LanguageDTO mlanguageDto = mlistData.get(position);
			mselShort=mlanguageDto.getLanShort();
			// The list is redrawn at once so the check mark moves to the tapped row before the
			// language is saved and applied.
			mAdapter.notifyDataSetChanged();
			LanguageManager.saveLanguage(this, mselShort);
			LanguageManager.applyLanguage(this);
			ConfirmDialog3 confirmOneBtnDialog = new ConfirmDialog3(this);
			confirmOneBtnDialog.showDialog("", getString(R.string.chang_lan_success), getString(R.string.ok), false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rebootApp();						 
				}
			});
		}
	}
}
