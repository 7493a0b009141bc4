/*
 * Offers the ring sounds that RingtonePlayer exposes as reflection Field objects, one row per
 * field labelled with the field name. The play button reads the field's int value against R.raw
 * and passes it to the player as a string. Tapping a row returns the field name as the "ringName"
 * extra with RESULT_OK, which PetAlertSetActivity stores in its ring string. Playback is stopped
 * when the screen is destroyed.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.util2.RingtonePlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户选择默认狗铃声
 * 
 */
public class PetRingActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;

	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	
	@ViewInject(id=R.id.lv_ring)
	private ListView ringList;
	
	private BaseListAdapter<Field>	adapter;
	
	private List<Field> fields=new ArrayList<Field>();
	
	private RingtonePlayer ringUtil;
	
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_ring);
	}

	@Override
	protected void initData() {
		titleTv.setText(R.string.pet_ring);
		backIbtn.setVisibility(View.VISIBLE);
		ringUtil = RingtonePlayer.getInstance(this);
		// Replaces the empty initial list, and the adapter below is built on this returned list.
		fields = ringUtil.listRingFields();
		
		adapter = new BaseListAdapter<Field>(this, fields, R.layout.item_pet_ring) {
			@Override
			public void bindView(ViewHolder helper,final Field item,int position) {
				helper.setText(R.id.tv_item_ring_name, item.getName());
				helper.findView(R.id.btn_item_ring_play).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// getInt reads the field's value by reflection; an access failure is
							// only printed and nothing plays.
							ringUtil.play(item.getInt(R.raw.class)+"");
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					
				});
			}
		};
		ringList.setAdapter(adapter);
		ringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The field name, not its int value, is what gets saved as the ring name.
				onSaveClick(adapter.getItem(position).getName());
			}
			
		});
		backIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ringUtil.stopPlayback();
	}

	public void onSaveClick(String ringName) {
		// An empty name returns nothing and leaves the screen open.
		if(!TextUtils.isEmpty(ringName)){
			Intent intent=new Intent();
			intent.putExtra("ringName", ringName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	

}
