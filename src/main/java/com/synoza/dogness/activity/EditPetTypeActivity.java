/*
 * Lets the user pick a pet breed from a list that is requested from the server. `initData` reads
 * the caller's extras, issues the breed request, and binds `typeList` to the list view. A row tap
 * then takes one of two paths. In add mode it hands the chosen breed back to the caller with
 * result 111. Otherwise it saves the pet with the new breed straight away and returns result 105.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.ListItemAdapter;
import com.synoza.dogness.biz.UserBiz;
import com.synoza.dogness.biz.impl.PetBizImp;
import com.synoza.dogness.biz.impl.RemoteControlBiz;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.PetDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 宠物品种选择界面
 *
 */
public class EditPetTypeActivity extends BaseActivity
{
	@ViewInject(id = R.id.tile_tv)
	private TextView titleTv;

	@ViewInject(id = R.id.back_ibtn, click = "onBackClick")
	private ImageButton backIbtn;

	@ViewInject(id = R.id.save_tv, click = "onSaveClick")
	private TextView tvSave;
	
	@ViewInject(id = R.id.lv_pettype, itemClick = "onItemClick")
	private ListView lvType;

	/**
	 * Filled from the "petDto" extra; in edit mode every field except the breed is sent back
	 * unchanged by `onSaveClick`.
	 */
	private PetDTO petDTO = null;
	private UserBiz userBiz = new UserBizImp();
	private PetBizImp petBizImp = new PetBizImp();
	/**
	 * The same list instance is handed to the adapter in `initData`, so changes to it are what the
	 * list view can display.
	 */
	List<String> typeList = new ArrayList<String>();//动态加载时： Get pet types
	/**
	 * Decides what `onItemClick` does with the chosen breed; it defaults to false when the extra
	 * is absent.
	 */
	private boolean isAdd;
	ListItemAdapter<String> adapter;
	
	/**
	 * Get pet bread types
	 */
	private void getPetTypesPost(){
		// The token comes from `userBiz`, and the callback is given this activity; any exception
		// while issuing the request is only printed.
		RemoteControlBiz remoteControlBiz = new RemoteControlBiz();
		try {
			remoteControlBiz.getPetTypes(this, userBiz.getToken(this),new PetTypesCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initData() {
		Intent intent = this.getIntent();
		if(intent != null){
			this.petDTO = (PetDTO) intent.getSerializableExtra("petDto");
			isAdd = intent.getBooleanExtra("isAdd", false);
			oldType = intent.getStringExtra("oldType");
		}
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.title_type);
		// The request is issued before the adapter is built; the adapter is then given the same
		// `typeList`.
		getPetTypesPost();
		adapter = new PetTypeListAdapter(this, this, typeList, R.layout.item_type);
		lvType.setAdapter(adapter);
	}
	
	
	int oldPosition;
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_type);
	}
	
	public void onBackClick(View view) {
		this.finish();
	}
	
	/**
	 * Marks the tapped row's toggle, puts the chosen string under "type", sets a result code that
	 * depends on `isAdd`, and closes the screen in both cases.
	 */
	public void onItemClick(AdapterView<?> parent,View item,int position,long id){
			((ToggleButton)item.findViewById(R.id.tbtn_type)).setChecked(true);
			Intent intent = new Intent();
			intent.putExtra("type", typeList.get(position));
			
			if(isAdd){
				setResult(111, intent);
			}else{
				// Edit mode saves immediately with the picked breed; the screen then closes
				// without waiting for the save callback.
				onSaveClick(typeList.get(position));
				setResult(105);
			}
			
			finish();
	}

	/**
	 * Replaced in `initData` by the "oldType" extra, which is null when that extra is missing.
	 */
	String oldType = "";
	/**
	 * A null breed returns before any request. Otherwise the pet is saved with `typeString` as its
	 * breed, while the other arguments come from `petDTO`.
	 */
	public void onSaveClick(String typeString) {
		if(typeString == null){
			return;
		}
		String token = userBiz.getToken(this);
		SaveStatusCallback callback = new SaveStatusCallback(this);
		try {
			// The stop-barking start and stop values are read as epoch milliseconds and formatted
			// in the device time zone; for example, 0 in a UTC zone gives "1970/01/01 00:00:00".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			petBizImp.savePet(this, token, petDTO.getId(), petDTO.getOwner(),
					petDTO.getName(), petDTO.getGender(), typeString,
					String.valueOf(petDTO.getWeight()), petDTO.getRelationship(),
					petDTO.getSteps_count(), petDTO.getData_usage(),
					null,
					sdf.format(new Date(petDTO.getStop_barking_start())),
					sdf.format(new Date(petDTO.getStop_barking_stop())),
					petDTO.getHeart_beat_interval(), callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
