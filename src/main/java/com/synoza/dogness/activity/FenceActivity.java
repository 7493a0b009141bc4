/*
 * Lets the user choose a pet's fence from three kinds: no fence, custom fences loaded from the
 * server, and fixed-radius dynamic fences. Each choice is carried as a `ToggleButton` tag: a mode
 * letter ("n", "c" or "d") followed by a number. `dealChoose` writes the choice into the static
 * `HomeFragment.fenceMap` (display name) and `fenceTagMap` (tag), keyed by `deviceId`.
 * `handleFenceHistorySet` reads `fenceTagMap` back to restore a previous choice into `historyPos`.
 * Dynamic picks pass a GPS check first. Adding a fence opens `AddFenceActivity`, and the fence
 * list is queried again when it returns `ADD_FENCE_RESULT_CODE`.
 */
package com.synoza.dogness.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.ListItemAdapter;
import com.synoza.dogness.biz.impl.GeoFenceBizImp;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.fragment.HomeFragment;
import com.synoza.dogness.model.GeoFenceDTO;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.model.UserDTO;
import com.synoza.dogness.util.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * Boundary setting UI
 *
 */
@SuppressWarnings("deprecation")
public class FenceActivity extends BaseActivity {
	/**
	 * Sent with the `AddFenceActivity` launch; `onActivityResult` checks only the result code, not
	 * this value.
	 */
	private static final int ADD_FENCE_REQUEST_CODE = 1;

	/**
	 * The result code that makes `onActivityResult` query the custom fences again.
	 */
	public static final int ADD_FENCE_RESULT_CODE = 2;

	@ViewInject(id = R.id.tile_tv)
	private TextView titleTv;// 标题

	@ViewInject(id = R.id.back_ibtn, click = "onBackClick")
	private ImageButton backIbtn;// 返回

	@ViewInject(id = R.id.lv_custom, itemClick = "onCustomizedItemClick", itemLongClick = "onCustomizedItemLongClick")
	private ListView lvCustom;// 自定义围栏展示区域

	@ViewInject(id = R.id.lv_dynamic, itemClick = "onDynamicItemClick")
	private ListView lvDynamic;// 动态围栏展示区域

	@ViewInject(id = R.id.rl_add_fence, click = "onAddFenceClick")
	private RelativeLayout btnAddFence;// 添加按钮

	@ViewInject(id = R.id.ll_no_fence, click = "onNoFenceClick")
	private LinearLayout llNoFence; // 取消围栏View

	@ViewInject(id = R.id.tbtn_no_far)
	private ToggleButton tbtnNoFence;// 不限制围栏tbtn

	private PetDTO petDTO;// 保存当前选择宠物的信息

	ListItemAdapter<GeoFenceDTO> customAdapter;
	List<GeoFenceDTO> customList = new ArrayList<GeoFenceDTO>();
	
	private ListItemAdapter<String> daynamicAdapter;// 动态围栏适配器
	private List<String> daynamicList = new ArrayList<String>();// 动态围栏List
	/**
	 * Array order defines the dynamic index in tags: "d0" is "100M", up to "d4", which is "1KM".
	 */
	private static final String danamicArray[] = new String[] { "100M", "200M",
			"300M", "500M", "1KM" };// 动态围栏项目

	/**
	 * Passed to `AddFenceActivity` under "fenceNameList".
	 */
	ArrayList<String> fenceNameList = new ArrayList<String>();// 围栏名称列表

	/**
	 * The button that was current before the last change; `dealChoose` unchecks it and resets its
	 * background.
	 */
	ToggleButton chooseTB_old = null;// 选择围栏的ToggleButton保存
	/**
	 * The currently selected button; it starts as the no-fence toggle.
	 */
	ToggleButton choose_now = null;// 选择围栏的ToggleButton保存
	private GeoFenceBizImp geoFenceBiz = new GeoFenceBizImp();// 围栏设置助手

	private GeoFenceDTO nowGeoFenceDTO = null;// 当前选择的围栏

	private String deviceId;// 设备id
	private LatLng myPositon;// 宠物当前经纬度
	private boolean isgetLocation = false;// 是否获取定位成功

	/**
	 * Each slot holds -1 until `handleFenceHistorySet` restores it: a list position for custom, a
	 * dynamic index, or 0 for no fence.
	 */
	int[] historyPos = new int[] { -1, -1, -1 };// 1:custom 2:daynamic
													// 3:no_fence

	ArrayList<ToggleButton> customTBList = new ArrayList<ToggleButton>();
	/**
	 * `dealChoose` resets the background of every button in this list and in `customTBList` before
	 * highlighting the new choice.
	 */
	ArrayList<ToggleButton> dynamicTBList = new ArrayList<ToggleButton>();


	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.title_fence);
		// "n0" parses in `dealChoose` as mode "n" with number 0.
		tbtnNoFence.setTag("n0");
		Intent intent = this.getIntent();
        // Result 41 is set before anything else, so every way of finishing returns it unless it is
        // replaced later.
        this.setResult(41);
		if (intent != null) {
			deviceId = intent.getStringExtra("deviceId");
			this.petDTO = (PetDTO) intent.getSerializableExtra("petDTO");
		} else {
			HomeFragment.fenceMap.put(deviceId, "No Fence");
		}
		// No fence is the selection shown until a history tag or a tap changes it.
		choose_now = tbtnNoFence;
		choose_now.setChecked(true);

		customAdapter = new CustomFenceAdapter(this, this, customList,
				R.layout.item_fence);

		// Replaces the empty list with a fixed-size view of `danamicArray`, so its indices match
		// the "d" tag numbers.
		daynamicList = Arrays.asList(danamicArray);
		daynamicAdapter = new DynamicFenceAdapter(this, this, daynamicList,
				R.layout.item_fence);

		lvCustom.setAdapter(customAdapter);
		lvDynamic.setAdapter(daynamicAdapter);


        /**
         * 获取自定义围栏
         */
        getFencePost();

	}

	// 修改围栏状态
	private void changeFenceStatus(final long id, String name,
			final String status, int radius, String mode) {
		// Passes the token and every fence attribute to `geoFenceBiz`, with this activity given to
		// the callback; failures while issuing the request are only printed.
		UserBizImp userBizImp = new UserBizImp();
		try {
			geoFenceBiz.changeFence(this, userBizImp.getToken(this), id, name,
					status, radius, mode, new FenceChangeCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Delete fence operation
	final void deleteFencePost(final long id){
		try {
			// The fence is removed by its server id, not by its list position.
			geoFenceBiz.deleteFence(this, new UserBizImp().getToken(this), id, new FenceDeleteCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//GEO区域查询
	final void getFencePost(){
		// The token is taken from the first locally stored `UserDTO`; an empty table makes
		// `get(0)` throw inside the try, so no query is sent.
		List<UserDTO> us = DbUtils.getDb(this).findAll(UserDTO.class);
		try {
			UserDTO user = us.get(0);
			String token = user.getToken_();
			geoFenceBiz.queryFences(this, token, petDTO.getId(), new FenceQueryCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Handle map history fence display
	final void handleFenceHistorySet(){
		// Restores the selection from the stored tag. For example, "d2" sets `historyPos[1]` to 2,
		// and "n0" sets `historyPos[2]` to 0. "c42" searches `customList` for fence id 42. If
		// found at position 3, it stores 3 and that fence's name; if not found, it resets the
		// device to no fence.
		String fenceTag = HomeFragment.fenceTagMap.get(deviceId);
		if (fenceTag == null || fenceTag == "") {
			return;
		}

		// The tag must be one letter followed by a decimal number, or `parseInt` throws here
		// outside any try.
		String type = fenceTag.substring(0, 1);
		int currentId = Integer.parseInt(fenceTag.substring(1));

		switch (type) {
		case "n":
			this.historyPos[2] = 0;
			break;
		case "d":
			this.historyPos[1] = currentId;
			daynamicAdapter.notifyDataSetChanged();
			break;
		case "c":
			boolean isNoExist = true;
			for (int i = 0; i < customList.size(); i++) {
				if (customList.get(i).getId() == currentId) {
					nowGeoFenceDTO = customList.get(i);
					HomeFragment.fenceMap
					.put(deviceId, nowGeoFenceDTO.getName());
					isNoExist = false;
					// From here on, `currentId` holds the list position, not the fence id.
					currentId = i;
					break;
				}
			}
			
			// A custom tag matches only if `customList` already holds that fence; otherwise the
			// device falls back to "n0".
			if(isNoExist){//不存在的地理围栏
				HomeFragment.fenceMap.put(deviceId, "No Fence");//设置为无围栏
				HomeFragment.fenceTagMap.put(deviceId, "n0");
				currentId = -1;
				this.choose_now = this.tbtnNoFence;
				tbtnNoFence.setChecked(true);		
			}
			
			this.historyPos[0] = currentId;
			customAdapter.notifyDataSetChanged();
			break;
		}
	}

	/***
	 * Make sure the GPS open
	 * 
	 */
	private void initGPS(final ToggleButton btn) {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// With GPS on, the choice goes straight to `dealChoose`. With GPS off, a dialog is shown
		// that cannot be dismissed by back or outside touch, and `dealChoose` is not called from
		// here.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_gps_enable, null);

			TextView tv = (TextView) view.findViewById(R.id.tile_tv);
			Button btnMale = (Button) view.findViewById(R.id.btn_enable);
			Button btnFemale = (Button) view.findViewById(R.id.btn_cancel);
			tv.setText(R.string.prompt_gps);
			btnMale.setText(R.string.enable);
			btnFemale.setText(R.string.cancel);
			alertDialog.show();
			alertDialog.setContentView(view);
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);

			btnMale.setOnClickListener(new GpsEnableClickListener(this, alertDialog));
			btnFemale.setOnClickListener(new GpsCancelClickListener(this,alertDialog));
		} else {
			dealChoose(btn);
		}
	}

	/***
	 * 设置当前选中的围栏
	 * 
	 * @param btn
	 */
	private void dealChoose(ToggleButton btn) {
		// Only acts when the tapped button's tag differs from the current button's tag.
		if (this.choose_now.getTag() != btn.getTag()) {
			this.chooseTB_old = choose_now;
			this.choose_now = btn;

			for (ToggleButton tbtn : customTBList) {
				tbtn.setBackgroundResource(2131230755);
			}
			for (ToggleButton tbtn : dynamicTBList) {
				tbtn.setBackgroundResource(2131230755);
			}
			
			// The old button is unchecked and the new one is checked and given the `choose_bg`
			// highlight.
			chooseTB_old.setChecked(false);
			choose_now.setChecked(true);
			chooseTB_old.setBackgroundResource(2131230755);
			choose_now.setBackgroundResource(R.drawable.choose_bg);
			// An untagged button still gets the visual change, but neither map is written.
			if (btn.getTag() == null) {
				return;
			}
			String tag = btn.getTag().toString();

			String mode = tag.substring(0, 1);
			int id = Integer.parseInt(tag.substring(1));

			/**
			 * 判断 n 无围栏 c 自定义围栏 d 动态围栏
			 */
			switch (mode) {
			case "n":
				// No fence
				HomeFragment.fenceMap.put(deviceId, "No Fence");
				break;
			case "c":
				// Customize fences
				for (int i = 0; i < this.customList.size(); i++) {
					if (customList.get(i).getId() == id) {
						nowGeoFenceDTO = customList.get(i);
						break;
					}
				}
				HomeFragment.fenceMap.put(deviceId, nowGeoFenceDTO.getName());
				break;
			case "d":
				//Dynamic fence
				String fenceName = daynamicList.get(id);
				// The index maps to the same labels as `danamicArray`; for example, "d3" stores
				// "500M". An index outside 0–4 fails earlier at `daynamicList.get`.
				switch(id){
				case 0:
					HomeFragment.fenceMap.put(deviceId, "100M");
					break;
				case 1:
					HomeFragment.fenceMap.put(deviceId, "200M");
					break;
				case 2:
					HomeFragment.fenceMap.put(deviceId, "300M");
					break;
				case 3:
					HomeFragment.fenceMap.put(deviceId, "500M");
					break;
				case 4:
					HomeFragment.fenceMap.put(deviceId, "1KM");
					break;
				}
				break;
			}
			// The raw tag is stored so that `handleFenceHistorySet` can restore this choice later.
			HomeFragment.fenceTagMap.put(deviceId, tag);// set location tag
		}
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_fence);
	}

	/** Return */
	public void onBackClick(View view) {
		this.finish();
	}

	/** Add fence operation */
	public void onAddFenceClick(View view) {
		Intent intent = this.getIntent();
		MapStatus myMapStatus = null;

		// Forwards the map camera position this screen received, when present, so the add screen
		// can open on it.
		if (intent != null) {
			myMapStatus = (MapStatus) this.getIntent().getParcelableExtra(
					"cameraPosition");
		}

		Intent addFenceIntent = new Intent(FenceActivity.this,
				AddFenceActivity.class);
		// fence nameList

		addFenceIntent.putStringArrayListExtra("fenceNameList", fenceNameList);

		addFenceIntent.putExtra("petDTO", petDTO);
		if (myMapStatus != null) {
			addFenceIntent.putExtra("cameraPosition", myMapStatus);
		}

		this.startActivityForResult(addFenceIntent, ADD_FENCE_REQUEST_CODE);

	}

	/** No fence operation */
	public void onNoFenceClick(View view) {
		dealChoose(tbtnNoFence);
		// Written again because `dealChoose` skips all work when no fence is already the current
		// choice.
		HomeFragment.fenceMap.put(deviceId, "No Fence");
	}

	/** Dynamic fence operation */
	public void onDynamicItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ToggleButton btn = (ToggleButton) view.findViewById(R.id.tbtn_fence);
		// The tag uses the row position; for example, the third row becomes "d2".
		btn.setTag("d" + position);
		btn.setVisibility(View.VISIBLE);
		this.initGPS(btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, so any launched activity returning 2 triggers a reload.
		switch (resultCode) {
		case ADD_FENCE_RESULT_CODE:

			getFencePost();

			break;
		}
	}

	/***
	 * 自定义围栏的点击事件
	 */
	public void onCustomizedItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ToggleButton btn = (ToggleButton) view.findViewById(R.id.tbtn_fence);
		// The tag uses the fence's server id, not the row position; fence id 42 becomes "c42".
		btn.setTag("c" + customList.get(position).getId());
		this.dealChoose(btn);
	}

	public boolean onCustomizedItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showLongClickDialog(position);
		// Returning true consumes the long press, so the item click handler does not also run.
		return true;
	}

	/***
	 * 展示长按对话框，对自定义的围栏进行重命名和删除操作
	 * 
	 * @param position
	 */
	private void showLongClickDialog(int position) {
		// The row position is handed to both listeners so they can act on that custom fence.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_fence_long_click, null);

		TextView deleteTv = (TextView) view.findViewById(R.id.tv_delete_fence);
		TextView renameTv = (TextView) view.findViewById(R.id.tv_rename_fence);

		deleteTv.setText(R.string.dialog_delete);
		renameTv.setText(R.string.rename);

		alertDialog.show();
		// The custom view is set after `show()`, because an `AlertDialog` installs its own default
		// content when it is first shown.
		alertDialog.setContentView(view);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);

		deleteTv.setOnClickListener(new FenceDeleteClickListener(this, alertDialog, position));
		renameTv.setOnClickListener(new FenceRenameClickListener(this, alertDialog, position));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
