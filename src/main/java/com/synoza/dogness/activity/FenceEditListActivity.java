/*
 * Lists a pet's existing geofences for editing and deletion, split into a circle list and a
 * polygon list. initData finds the pet from the qrCode extra through AppState, builds both
 * adapters and calls getFencePost. SetFenceList then sorts the result into circleList, polygonList
 * and fenceNameList, which are the adapters' backing data. Edits open AddFenceActivity or
 * AddPolygonFenceActivity for a result, and deletes go through a confirmation dialog. A successful
 * edit or delete reloads the lists and sets RESULT_OK for the launching screen. The fence that
 * isFenceUse reports as in use can be neither edited nor deleted.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.CustomeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class FenceEditListActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(id = R.id.lv_circle_list)
	private CustomeListView circleListView;
	@ViewInject(id = R.id.lv_polygon_list)
	private CustomeListView polygonListView;

	/**
	 * Both adapters are built over circleList and polygonList, which SetFenceList clears and
	 * refills in place before calling setData.
	 */
	private BaseListAdapter<GeoFenceDTO> circleAdapter;
	private BaseListAdapter<GeoFenceDTO> polygonAdapter;
	private List<GeoFenceDTO> circleList = new ArrayList<GeoFenceDTO>();
	private List<GeoFenceDTO> polygonList = new ArrayList<GeoFenceDTO>();

	private PetDTO petDTO;
	private String qrCode;
	
	/**
	 * One request code covers both the circle and the polygon editor, and onActivityResult handles
	 * them the same way.
	 */
	private static final int REQUEST_EDIT_FANCE = 10;
	/**
	 * Holds the name of every fence returned by the server, including fences that fall into
	 * neither list. It is passed to each editor.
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
		setContentView(R.layout.activity_fence_editlist);

	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.fence);
		
		Intent intent = getIntent();
		if(intent != null){
			qrCode = intent.getStringExtra("qrCode");
			petDTO = AppState.findPetByQrCode(qrCode);
			// With no matching pet there is nothing to load, so the screen closes. The return
			// skips the adapter setup.
			if(petDTO == null){
				MessageUtil.showToastById(this, R.string.data_missing);
				finish();
				return;
			}
		}

		circleAdapter = new BaseListAdapter<GeoFenceDTO>(this, circleList,
				R.layout.item_fence_editlist) {
			@Override
			public void bindView(ViewHolder helper, final GeoFenceDTO item,final int position) {
				helper.setText(R.id.fenceName, item.getName());
				helper.findView(R.id.edit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GeoFenceDTO gfd = circleList.get(position);
						
						// The fence the pet is using opens no editor; it only shows a toast.
						if(isFenceUse(gfd.getId())){
							MessageUtil.showToastById(FenceEditListActivity.this, R.string.fence_cannot_modified);
						}else{							
							Intent intent = new Intent();
							intent.setClass(FenceEditListActivity.this, AddFenceActivity.class);
							intent.putStringArrayListExtra("fenceNameList", fenceNameList);
							intent.putExtra("GeoFenceDTO", gfd);
							// The editor receives the full name list, the fence itself and isEdit
							// set to true.
							intent.putExtra("isEdit", true);
							startActivityForResult(intent, REQUEST_EDIT_FANCE);			
						}
					}
				});
				helper.findView(R.id.delete).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Uses the id captured when the row was bound. The in-use check is done
						// inside DeleteFance.
						DeleteFance(item.getId());
					}
				});
			}
		};
		circleListView.setAdapter(circleAdapter);
		polygonAdapter = new BaseListAdapter<GeoFenceDTO>(this, polygonList,
				R.layout.item_fence_editlist) {
			@Override
			public void bindView(ViewHolder helper, final GeoFenceDTO item,final int position) {
				helper.setText(R.id.fenceName, item.getName());
				helper.findView(R.id.edit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GeoFenceDTO gfd = polygonList.get(position);
						
						if(isFenceUse(gfd.getId())){
							MessageUtil.showToastById(FenceEditListActivity.this, R.string.fence_cannot_modified);
						}else{							
							Intent intent = new Intent();
							intent.setClass(FenceEditListActivity.this, AddPolygonFenceActivity.class);
							intent.putStringArrayListExtra("fenceNameList", fenceNameList);
							intent.putExtra("GeoFenceDTO", gfd);
							intent.putExtra("isEdit", true);
							// Only the polygon editor gets a camera position, passed on unchanged
							// from this screen's own Intent. It is null when the launcher supplied
							// none.
							intent.putExtra("cameraPosition", (Parcelable) getIntent().getParcelableExtra("cameraPosition"));
							startActivityForResult(intent, REQUEST_EDIT_FANCE);			
						}
					}
				});
				helper.findView(R.id.delete).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						DeleteFance(item.getId());
					}
				});
			}
		};
		polygonListView.setAdapter(polygonAdapter);

		this.getFencePost();
	}
	
	private void getFencePost(){
		try {
			// The error callback is empty, so a failed load leaves the lists as they were.
			GeoFenceManager.getInstance().getGeoFences(this, petDTO.getId(),
					new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object msg) {
							List<GeoFenceDTO> dataList = (List<GeoFenceDTO>) msg;
							SetFenceList(dataList);
						}

						@Override
						public void onError(int status) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void SetFenceList(List<GeoFenceDTO> dataList){
		
		// A null or empty result closes the screen. For example, deleting the last fence sets
		// RESULT_OK and reloads, and this finish then returns to the caller with that result.
		if (dataList == null || dataList.size() == 0) {
			this.finish();
		} else {
			fenceNameList.clear();
			circleList.clear();
			polygonList.clear();
			
			for (GeoFenceDTO dto : dataList) {
				// status_ is trimmed and compared as text: "2" goes to polygons and "1" to
				// circles. Any other value goes to neither list, but its name is still added to
				// fenceNameList below.
				if ("2".equals(dto.getStatus_().trim())) {
					polygonList.add(dto);
				} else if ("1".equals(dto.getStatus_().trim())) {
					circleList.add(dto);
				}

				fenceNameList.add(dto.getName());
			}
			
			circleAdapter.setData(circleList);
			polygonAdapter.setData(polygonList);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the editor counts, so a cancelled edit changes nothing. A success is
		// passed up to this screen's caller before the reload.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case REQUEST_EDIT_FANCE:
				this.setResult(Activity.RESULT_OK);
				getFencePost();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void DeleteFance(final long fenceId){
		// An in-use fence is refused with a toast before any dialog is built.
		if(isFenceUse(fenceId)){
			MessageUtil.showToastById(this, R.string.fence_cannot_del);
		}else{		
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
			TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
			Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
			Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
			tvTitle.setText(getString(R.string.delete2));
			btnCancle.setText(R.string.cancel);
			btnConfirm.setText(R.string.ok);
			dialog.show();
			dialog.setContentView(viewDialog);
			// Outside touches do not dismiss the dialog, so the user must choose Cancel or OK.
			dialog.setCanceledOnTouchOutside(false);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteFencePost(fenceId);
				}
			});
		}
	}
	
	private void deleteFencePost(long fenceId){
		try {
			GeoFenceManager.getInstance().removeGeoFence(this, fenceId,  new ResultCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object o) {
						// Sets RESULT_OK before reloading, so the caller refreshes even if the
						// reload then finishes this screen.
						FenceEditListActivity.this.setResult(Activity.RESULT_OK);
						getFencePost();
					}

					@Override
					public void onError(int status) {
						// Statuses that isErrorStatus accepts get no toast here; all others show
						// Failure.
						if (!ApiJsonHandler.isErrorStatus(status)) {
							MessageUtil.showToastById(FenceEditListActivity.this, R.string.Failure);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown while starting the request also shows Failure.
				MessageUtil.showToastById(this, R.string.Failure);
			}
	}

	/**
	 * True when the pet is missing, or when getFance() is "1" and the pet's fence position equals
	 * this id as text, since && binds tighter than ||. Example: getFance() "1", position "42" and
	 * fenceId 42 give "42".equals("42"), so the fence counts as in use. With getFance() "0" the
	 * same fence can be edited.
	 */
	private boolean isFenceUse(long fenceId){

		return petDTO == null || 	
				"1".equals(petDTO.getFance()) && petDTO.getFance_positon().equals(fenceId+"");
	}
}
