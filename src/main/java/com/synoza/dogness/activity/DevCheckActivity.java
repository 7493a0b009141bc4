/*
 * Runs a two-stage connectivity check and then lists a self-check report for each device.
 * getBaiduData sends a GET to ApiConfig.serverIp on a worker thread and posts the outcome back to
 * the UI thread; a response below 400 starts getMyPetListPost, while a higher code or an exception
 * marks the network bad. A successful pet-list request marks the network good and triggers
 * getPetCheckInfor, whose reports are merged with pet names and avatars from AppState and handed
 * to DeviceCheckAdapter; failure of either server call shows the server-error state. The three
 * show methods are the only writers of the status views.
 */
package com.synoza.dogness.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.DeviceCheckAdapter;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.SystemBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.DevCheckDTO;
import com.synoza.dogness.dto.PetDTO;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DevCheckActivity extends BaseActivity {
	@ViewInject(id = R.id.layout_check_net)
	private View checkNetView;
	@ViewInject(id = R.id.iv_net_result)
	private ImageView netResultIv;
	@ViewInject(id = R.id.tv_check_net_result)
	private TextView checkNetResultTv;
	@ViewInject(id = R.id.tv_check_net_advise)
	private TextView checkNetAdviseTv;
	@ViewInject(id = R.id.petlist)
	private RecyclerView recyclerView;
	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	private DeviceCheckAdapter checkAdapte;
	
	/**
	 * Each of the three state methods writes all five status fields, so switching between them
	 * leaves nothing behind from the previous state.
	 */
	private void showNetSuccess(){
		netResultIv.setImageResource(R.drawable.net_ok);
		checkNetResultTv.setText(getString(R.string.check_net_ok)); 
		checkNetResultTv.setTextColor(ContextCompat.getColor(this, R.color.black));
		checkNetView.setVisibility(View.GONE);
		checkNetAdviseTv.setText(getString(R.string.check_net_advise2)); 
	}
	private void showNetbad(){
		netResultIv.setImageResource(R.drawable.net_error);
		checkNetResultTv.setText(getString(R.string.check_net_bad)); 
		checkNetResultTv.setTextColor(ContextCompat.getColor(this, R.color.button_red));
		checkNetView.setVisibility(View.VISIBLE);
		checkNetAdviseTv.setText(getString(R.string.check_net_advise1)); 
	}
	private void showServerbad(){
		netResultIv.setImageResource(R.drawable.net_error);
		checkNetResultTv.setText(getString(R.string.check_server_bad)); 
		checkNetResultTv.setTextColor(ContextCompat.getColor(this, R.color.button_red));
		checkNetView.setVisibility(View.VISIBLE);
		checkNetAdviseTv.setText(getString(R.string.check_net_advise2)); 
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_dev_check);
	}

	@Override
	protected void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.dev_check_title);
		recyclerView.setLayoutManager( new LinearLayoutManager(this));
		// The adapter must exist before the check starts, because getPetCheckInfor fills it later
		// from a callback.
		recyclerView.setAdapter(checkAdapte = new DeviceCheckAdapter(this));
		// Only onError acts here, covering both a response code of 400 or more and an exception,
		// reported as 0; the success path is driven by getMyPetListPost instead.
		getBaiduData(new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(int errorCode) {
				showNetbad();
			}

		});
	}

	public void onBackClick(View v) {
		DevCheckActivity.this.finish();
	}

	private void getBaiduData(final ResultCallback callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(ApiConfig.serverIp);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					// A connect attempt that takes longer than 8000 ms throws and lands in the
					// catch block, which reports an error of 0.
					connection.setConnectTimeout(8000);
					final int icode=connection.getResponseCode();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any code below 400 counts as reachable, so a 302 passes and moves on
							// to the server request, while a 404 or 500 goes to onError with that
							// code.
							if(icode<400){
								getMyPetListPost();
								callBack.onSuccess(null);
							}else{
								callBack.onError(icode);
							}
						}
					});
				} catch (Exception e) {
					// Failure handling is also posted to the main thread, since this catch block
					// runs on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onError(0);
						}
					});
					e.printStackTrace();
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}

	private void getMyPetListPost() {
		try {
			PetBiz.getInstance().getMyPetList(this, new ResultCallback() {
				
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					showNetSuccess();
					// The self-check request is made only after the pet list request succeeds, so
					// a failure at that first step leaves the device list empty.
					getPetCheckInfor();
				}

				@Override
				public void onError(int errorCode) {
					showServerbad();
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPetCheckInfor() {
		try {
			SystemBiz.getInstance().getSelfCheckMessage(this, new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					List<DevCheckDTO> dtos=(List<DevCheckDTO>) result;
					PetDTO petDTO;
					DevCheckDTO devcheckDTO;
					for (int i = 0; i <dtos.size(); i++) {
						devcheckDTO=dtos.get(i);
						if(devcheckDTO!=null){
							// Each report's IMEI is matched against pet QR codes in AppState;
							// reports with no matching pet keep their own name and avatar, and
							// null entries are skipped.
							petDTO=AppState.findPetByQrCode(devcheckDTO.getImei());
							if(petDTO != null){
								devcheckDTO.setAvator(petDTO.getAvator());
								devcheckDTO.setName(petDTO.getName());
								dtos.set(i, devcheckDTO);
							}
						}
					}
					checkAdapte.setDevices(dtos);
				}

				@Override
				public void onError(int errorCode) {
					showServerbad();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
