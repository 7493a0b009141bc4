/*
 * Shows a pet's geofences as two grids, one for circles and one for polygons. Tapping a fence
 * makes it the pet's active fence, and a trailing tile in each grid starts creating a new one.
 * getFencePost loads the fences and SetFenceList rebuilds both lists with the add tile last.
 * isNoFirstAndSetFirstFence then makes the first returned fence active if the pet's stored fence
 * is not among them. setFirstFence is the one path that changes the active fence: it tells the
 * server first, then updates petDTO and AppState, redraws both grids and broadcasts the change.
 * The title-bar button opens FenceEditListActivity, and RESULT_OK from it or from an add screen
 * triggers a reload.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.CustomeGridview;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class FenceSetingActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(click = "onEditFenceClick", id = R.id.tv_right)
	private TextView tv_right;
	@ViewInject(id = R.id.circleFence, itemClick = "onCircleItemClick")
	private CustomeGridview circleGridView;
	@ViewInject(id = R.id.polygonFence, itemClick = "onPolygonItemClick")
	private CustomeGridview polygonGridView;
	
	private BaseListAdapter<GeoFenceDTO> circleAdapter;
	private BaseListAdapter<GeoFenceDTO> polygonAdapter;
	private List<GeoFenceDTO> circleList = new ArrayList<GeoFenceDTO>();
	private List<GeoFenceDTO> polygonList = new ArrayList<GeoFenceDTO>();
	
	/**
	 * One request code serves the add-circle, add-polygon and edit-list screens, and a RESULT_OK
	 * from any of them reloads the fences.
	 */
	private static final int REQUEST_MODIFY_FENCE = 56325;
	
	private PetDTO petDTO;
	private String qrCode;
	/**
	 * Names of all loaded fences, passed to both add screens.
	 */
	private ArrayList<String> fenceNameList = new ArrayList<String>();

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_fence_seting);

	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.fence_seting);

		tv_right.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.fence_list_edit_ui), null);
	
		Intent intent = getIntent();
		if(intent != null){
			qrCode = getIntent().getStringExtra("qrCode");
			petDTO = AppState.findPetByQrCode(qrCode);
			// Without a pet the fences cannot be loaded or highlighted, so the screen closes
			// before building adapters.
			if(petDTO == null){
				MessageUtil.showToastById(this, R.string.data_missing);
				finish();
				return;
			}
		}
		
		circleAdapter = new BaseListAdapter<GeoFenceDTO>(this, circleList,
				R.layout.item_fence_seting) {
			@Override
			public void bindView(ViewHolder helper, GeoFenceDTO item,
					final int position) {
				helper.setText(R.id.tv_item_fence_name, item.getName());
				
				// the last item is the "add fence" entry
				if(position == circleList.size() - 1){					
					helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_add_ui);
				}else{	
					
					// A real fence is highlighted when the pet's fence position string equals its
					// id. For example, position "12" selects the fence with id 12, and every other
					// fence gets the normal look.
					if(petDTO.getFance_positon().equals(item.getId() + "")){
						helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_sel_ui);
						((TextView)helper.findView(R.id.tv_item_fence_name)).setTextColor(getResources().getColor(R.color.white));
					}else{
						helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_normal_ui);
						((TextView)helper.findView(R.id.tv_item_fence_name)).setTextColor(getResources().getColor(R.color.technology_blue));
					}	
				}
			}
		};
		circleGridView.setAdapter(circleAdapter);

		polygonAdapter = new BaseListAdapter<GeoFenceDTO>(this, polygonList,
				R.layout.item_fence_seting) {
			@Override
			public void bindView(ViewHolder helper, GeoFenceDTO item,
					final int position) {
				helper.setText(R.id.tv_item_fence_name, item.getName());
				
				if(position == polygonList.size() - 1){					
					helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_add_ui);
				}else{
					
					if(petDTO.getFance_positon().equals(item.getId() + "")){
						helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_sel_ui);
						((TextView)helper.findView(R.id.tv_item_fence_name)).setTextColor(getResources().getColor(R.color.white));
					}else{
						helper.findView(R.id.layout_item_fence).setBackgroundResource(R.drawable.fence_set_normal_ui);
						((TextView)helper.findView(R.id.tv_item_fence_name)).setTextColor(getResources().getColor(R.color.technology_blue));
					}					
				}
			}
		};
		polygonGridView.setAdapter(polygonAdapter);

		getFencePost();
	}

	/**
	 * Edits and deletes happen in FenceEditListActivity, which returns RESULT_OK after any change
	 * so that this screen reloads.
	 */
	public void onEditFenceClick(View v) {
		Intent intent = new Intent(this,FenceEditListActivity.class);
		intent.putExtra("qrCode", qrCode);
		startActivityForResult(intent, REQUEST_MODIFY_FENCE);
	}

	private void getFencePost(){
		try {
			GeoFenceManager.getInstance().getGeoFences(this, petDTO.getId(),
					new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object msg) {
							List<GeoFenceDTO> dataList = (List<GeoFenceDTO>) msg;
							SetFenceList(dataList);
							// The lists are rebuilt first, so the grids show the new data even
							// when the default check then sends a switch request.
							isNoFirstAndSetFirstFence(dataList);
						}

						// Errors are ignored, so a failed load leaves the grids unchanged.
						@Override
						public void onError(int status) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SetFenceList(List<GeoFenceDTO> dataList) {

		// A null result leaves the grids untouched. An empty result still clears them and hides
		// the edit button, leaving only the add tiles.
		if (dataList != null) {
			circleList.clear();
			polygonList.clear();
			fenceNameList.clear();
			if(dataList.size() == 0){
				tv_right.setVisibility(View.GONE);
			}else{
				tv_right.setVisibility(View.VISIBLE);
			}
			for (GeoFenceDTO dto : dataList) {
				if ("2".equals(dto.getStatus_().trim())) {
					polygonList.add(dto);
				} else if ("1".equals(dto.getStatus_().trim())) {
					circleList.add(dto);
				}
				fenceNameList.add(dto.getName());
			}

			// One placeholder with status "add" is appended to both lists, and bindView and the
			// click handlers recognise it by its last position. With 2 circles and 1 polygon,
			// circleList has 3 entries and polygonList has 2.
			GeoFenceDTO addFence = new GeoFenceDTO();
			addFence.setStatus_("add");
			circleList.add(addFence);
			polygonList.add(addFence);

			circleAdapter.setData(circleList);
			polygonAdapter.setData(polygonList);
		}
	}

	/** 无默认设备点时,将第一个设置设备库值设置为默认设备点 */
	private void isNoFirstAndSetFirstFence(List<GeoFenceDTO> dataList) {
		// With no fences there is nothing to choose, so the pet's stored fence stays as it is.
		if (dataList == null || dataList.size() == 0) {
			return;
		}

		boolean bFirstFence = false;
		// Example: a stored position "7" with fences 3 and 5 finds no match, so fence 3, the first
		// returned, becomes active. A stored "5" matches and no request is sent.
		String petFenceId = petDTO.getFance_positon();
		
		for(GeoFenceDTO item:dataList){
			if(petFenceId.equals(item.getId()+"")){
				bFirstFence = true;
				break;
			}
		}
		
		if(!bFirstFence){
			setFirstFence(dataList.get(0).getId() + "");
		}
	}
	
	/**
	 * Used both for taps and for the automatic default. It sends the request even when the fence
	 * is already active.
	 */
	private void setFirstFence(final String fenceId) {
		try {
			GeoFenceManager.getInstance().switchFencePosition(
					this, "" + petDTO.getQr_code() , fenceId,
					new ResultCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Object o) {
							// Local state changes only after the server accepts. The adapters are
							// refreshed because the highlight reads petDTO's position, and then
							// the change is stored in AppState and announced by the
							// com.dogchain.refence broadcast.
							petDTO.setFance_positon(fenceId);
							circleAdapter.notifyDataSetChanged();
							polygonAdapter.notifyDataSetChanged();
							AppState.updatePet(petDTO);
							sendBroadcast(new Intent("com.dogchain.refence"));
						}

						// Failures are ignored, so the highlight stays on the previous fence.
						@Override
						public void onError(int status) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onCircleItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The last position is the add tile; any other position is a real fence, which becomes the
		// active one.
		if (position == circleList.size() - 1) {
			Intent intent = new Intent(this, AddFenceActivity.class);
			intent.putExtra("qrCode", qrCode);
			intent.putStringArrayListExtra("fenceNameList", fenceNameList);
			startActivityForResult(intent, REQUEST_MODIFY_FENCE);
		} else {
			String fenceId = circleList.get(position).getId() + "";

			setFirstFence(fenceId);
		}
	}

	public void onPolygonItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same rule as the circle grid. The polygon add screen gets the qrCode and name list but
		// no camera position.
		if (position == polygonList.size() - 1) {
			Intent intent = new Intent(this, AddPolygonFenceActivity.class);
			intent.putExtra("qrCode", qrCode);
			intent.putStringArrayListExtra("fenceNameList", fenceNameList);
			startActivityForResult(intent, REQUEST_MODIFY_FENCE);
		} else {
			String fenceId = polygonList.get(position).getId() + "";

			setFirstFence(fenceId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is shared, so any OK result simply reloads both grids.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case REQUEST_MODIFY_FENCE:
				getFencePost();
				break;
			}
		}
	}
}
