/*
 * Manages a pet's geofences with HTTP POST calls and passes results to a ResultCallback. Fence
 * lists are cached per pet id in ObjectCache. Each successful add, remove or update clears the
 * whole cache before notifying the caller, so the next list request goes back to the server.
 * toggleFence works differently: its success only means the server accepted the command, and the
 * final result arrives later through DeviceControlPoller, matched by a request id generated here.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.R;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.util2.MessageUtil;

import java.util.List;

public class GeoFenceManager {
	
	private static GeoFenceManager instance = null;
	private GeoFenceManager(){};
	
	public static GeoFenceManager getInstance() {
		if(instance == null) {
			instance = new GeoFenceManager();
		}
		return instance;
	}
	/**
	 * Create a GeoFence
	 * @param petId
	 * @param name
	 * @param fenceCenter
	 * @param radius
	 * @throws Exception
	 */
	public void addGeoFence(final Context context, long petId, String name, String fenceCenter, int radius,String status,final ResultCallback callBack) throws Exception {
		// The String parameter status is sent as "status_", while inside onResult the name status
		// means the int response status. radius and petId are sent as decimal text, so a radius of
		// 150 goes out as "150".
		HttpManager.getInstance(new ApiJsonHandler(context, GeoFenceDTO.class, false) {

			@Override
			public void onStart() {
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					// Cleared before onSuccess, so a list reload started by the callback misses
					// the cache and fetches the new fence.
					ObjectCache.reset();
					callBack.onSuccess(result);
					MessageUtil.showToastById(context, R.string.add_success);
					break;

				default:
					callBack.onError(status);
					break;
				}
				
			}
		}).setParams("name",name, "pet",""+petId,"fance_center",fenceCenter,"radius",String.valueOf(radius),"status_",status
				).request(HttpMethod.POST,"/geofance/add_geo_fance");
	}
	/**
	 * Delete specified geoFence
	 * @param fenceId
	 * @throws Exception
	 */
	public void removeGeoFence(final Context context, long fenceId,final ResultCallback callback) throws Exception {
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, false) {

			@Override
			public void onStart() {
				callback.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					// Same cache rule as adding: the reset comes before the callback.
					ObjectCache.reset();
					callback.onSuccess(result);
					MessageUtil.showToastById(context, R.string.delete_success);
					break;

				default:
					callback.onError(status);
					break;
				}
				
			}
		}).setParams("fance_id",String.valueOf(fenceId)).request(HttpMethod.POST,"/geofance/remove_geo_fance");
	}
	/**
	 * Modify a GeoFence
	 * @param fenceId
	 * @throws Exception
	 */
	public void updateGeoFence(final Context context,long fenceId, String name, String fenceCenter, int radius,String status, final ResultCallback callback) throws Exception {
		// As in addGeoFence, the outer status String is sent as "status_" and is hidden in
		// onResult by the int status; the fence is identified by "id".
		HttpManager.getInstance(new ApiJsonHandler(context, GeoFenceDTO.class, false) {

			@Override
			public void onStart() {
				callback.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					ObjectCache.reset();
					callback.onSuccess(result);
					MessageUtil.showToastById(context, R.string.modified_success);
					break;

				default:
					callback.onError(status);
					break;
				}
				
			}
		}).setParams("id",String.valueOf(fenceId),"name",name,"fance_center",fenceCenter,"radius",String.valueOf(radius),"status_",status
				).request(HttpMethod.POST,"/geofance/update_geo_fance");
	}
	/**
	 * Get list of GeoFence, from the cache if present
	 * @param context
	 * @param pid Pet id
	 * @param callback
	 * @param noDialog If or not pop up LoadingDialog
	 * @throws Exception
	 */
	public void getCachedGeoFences(final Context context, final long pid, final ResultCallback callback, boolean noDialog) throws Exception {
		// A cache hit answers at once with onSuccess, with no onStart and no request. A miss
		// stores the parsed list under the pet id before calling back.
		Object cacheData = ObjectCache.get(pid);
		if(cacheData != null) {
			callback.onSuccess(cacheData);
		} else {
			// The anonymous TypeToken subclass keeps the generic List<GeoFenceDTO> type, so the
			// handler can parse an array response.
			HttpManager.getInstance(new ApiJsonHandler(context,new TypeToken<List<GeoFenceDTO>>(){}.getType(), noDialog) {

				@Override
				public void onStart() {
					callback.onStart();
					super.onStart();
				}
				
				@Override
				public void onResult(int status, Object result) {
					switch (status) {
					case STATUS_SUCCESS:
						ObjectCache.put(pid, result);
						callback.onSuccess(result);
						break;
	
					default:
						callback.onError(status);
						break;
					}
					
				}
			}).setParams("pid",String.valueOf(pid)).request(HttpMethod.POST,"/geofance/list_geo_fance");
		}
	}
	/**
	 * Get list of GeoFence with popUp LoadingDialog
	 * @param context
	 * @param pid Pet id
	 * @param callback
	 * @throws Exception
	 */
	public void getGeoFences(final Context context, final long pid, final ResultCallback callback) throws Exception {
		// Always passes false for noDialog; the cache is still checked first.
		getCachedGeoFences(context, pid, callback, false);
	}
	
	/**
	 * Switch the fence on or off, then poll the control result
	 */
	public void toggleFence(final Context context, final String deviceId,String fance, final ResultCallback uiCallBack) throws Exception {
		// The same id is sent to the server as "timestamp" and given to the poller, which matches
		// device replies against it.
		final String timestamp = DeviceControlPoller.generateRequestId();
		// uiCallBack.onStart is never called here; the caller hears back through onError now or
		// through the poller later.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					DeviceControlPoller.getInstance().startPolling(context, deviceId, uiCallBack,timestamp);
					break;
				default:
					uiCallBack.onError(status);
					break;
				}
			}
		}).setParams("fance",fance, "deviceId", deviceId,
				"timestamp", timestamp).request(HttpMethod.POST,
				"/pet/onoff_fance");

	}
	/**
	 * Switch the fence position of a device
	 * @param deviceId
	 * @param fance_positon
	 * @throws Exception
	 */
	public void switchFencePosition(final Context context,String deviceId, String fance_positon, final ResultCallback uiCallBack) throws Exception {
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, false) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					uiCallBack.onSuccess(result);
					break;

				default:
					// The set_fence_fail toast appears only for statuses that isErrorStatus does
					// not flag; onError is called for every non-success status either way.
					if(!ApiJsonHandler.isErrorStatus(status)){
						MessageUtil.showToastById(context, R.string.set_fence_fail);
					}
					uiCallBack.onError(status);
					break;
				}
				
			}
		}).setParams("fance_positon",fance_positon,"deviceId",deviceId
				).request(HttpMethod.POST,"/pet/switch_fance_positon");
	}
}
