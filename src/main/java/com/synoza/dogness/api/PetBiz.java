/*
 * Wraps each pet-related server endpoint in one method. Each builds an anonymous ApiJsonHandler,
 * hands it to HttpManager.getInstance, adds form fields with setParams or headers with addHeaders,
 * and sends a POST to a fixed /pet path. The handler's onStart forwards to the caller's
 * ResultCallback. onResult then switches on the status: STATUS_SUCCESS passes the parsed result to
 * onSuccess, and other statuses reach onError with the status code. Some methods also write
 * results into AppState, show toasts or send a broadcast with action com.dogchain.refreshdog, and
 * the methods themselves return nothing.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;
import static com.synoza.dogness.api2.ApiConfig.STATUS_TOKEN_LOGGED_IN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetMsgDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.activity.MainActivity;

import java.util.List;

public class PetBiz {
	private static final String TAG = "PetBizImp";
	/**
	 * Shared instance, created lazily by getInstance on its first call; the static methods further
	 * down can be called without it.
	 */
	private static PetBiz instance = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private PetBiz(){}

	public static PetBiz getInstance(){
		if(instance==null)
			instance = new PetBiz();

		return instance;
	}
	/**
	 * 更新宠物
	 * @throws Exception 
	 * */
	public void updatePet(final Context context, final long petId, final long owner, final String name, final String gender,
			final String type, final String weight, final String relationship, final int stepsCount, final int dataUsage,
			final String avator,final String stopBarkingStart, final String stopBarkingStop,final String ringName,
			final ResultCallback callBack) throws Exception {
		// The fixed false is forwarded to the handler constructor. Each data argument is sent as a
		// form field, with ids and counts converted through String.valueOf, so setParams takes a
		// field name followed by its value.
		HttpManager.getInstance(new ApiJsonHandler(context, PetDTO.class,false) {
			@Override
			public void onStart(){
				// The caller's onStart runs before the handler's own onStart here and in most
				// methods below; getPetListOfFriend reverses this order.
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {
				
				switch (status) {
				case STATUS_SUCCESS:
					// The returned PetDTO is passed to AppState.updatePet before the callback
					// runs, so whatever it sets is in place when onSuccess fires.
					AppState.updatePet((PetDTO) result);
					MessageUtil.showToastById(context, R.string.modified_success);
					callBack.onSuccess(result);

					// The broadcast goes out only on success and only after onSuccess has
					// returned.
					Intent refrshUiIntent = new Intent("com.dogchain.refreshdog");
					context.sendBroadcast(refrshUiIntent);
					break;

				default:
					// The failure toast appears only for statuses that
					// ApiJsonHandler.isErrorStatus does not flag; onError is called in both cases.
					if(!ApiJsonHandler.isErrorStatus(status))
						MessageUtil.showToastById(context, R.string.modified_fail);

					callBack.onError(status);
					break;
				}
			}}).setParams("id", String.valueOf(petId),"owner",String.valueOf(owner), "name", name, 
					"gender",gender,"pet_type",type,"weight",weight,"relationship",relationship,"steps_count",String.valueOf(stepsCount),
					"data_usage",String.valueOf(dataUsage),"avator",avator,"stop_barking_start",stopBarkingStart,
					"stop_barking_stop",stopBarkingStop,"ring",ringName)
					.request(HttpMethod.POST, "/pet/update_pet");
	}

	/**
	 * 更新宠物
	 * @throws Exception 
	 * */
	public void updatePetByParams(final Context context, final ResultCallback callBack, boolean bnoDialog, String ...params) throws Exception {
		// Same success and failure handling as updatePet, but the fields come from the varargs and
		// go to setParams unchanged, so they must already alternate name and value, for example
		// "id", "12", "name", "Rex"; bnoDialog replaces the fixed false.
		HttpManager.getInstance(new ApiJsonHandler(context, PetDTO.class,bnoDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						AppState.updatePet((PetDTO) result);
						MessageUtil.showToastById(context, R.string.modified_success);
						callBack.onSuccess(result);

						Intent refrshUiIntent = new Intent("com.dogchain.refreshdog");
						context.sendBroadcast(refrshUiIntent);
						break;

					default:
						if(!ApiJsonHandler.isErrorStatus(status))
							MessageUtil.showToastById(context, R.string.modified_fail);

						callBack.onError(status);
						break;
				}
			}}).setParams(params)
				.request(HttpMethod.POST, "/pet/update_pet");
	}

	/**
	 * 列出某个用户下的所有宠物
	 * @throws Exception 
	 * */
	public void listPetByUsername(Context context,String userid, final ResultCallback callBack) throws Exception  {
		// The TypeToken gives the handler the generic type List<PetDTO>, which a class literal
		// cannot express, so onSuccess receives that list; userid is sent under the field name
		// username.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(),true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				// No AppState update or broadcast here; the list goes straight to the callback.
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).setParams("username", String.valueOf(userid))
					.request(HttpMethod.POST, "/pet/list_pet_by_username");
	}

	/**
	 * 删除宠物
	 * @throws Exception 
	 * */
	public void deletePet(final Context context,final long petId, final ResultCallback callback) throws Exception {
		// Uses the two-argument handler constructor, so no boolean is passed; on success the
		// callback runs first, then the refresh broadcast, and no toast is shown either way.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class) {
			@Override
			public void onStart(){
				callback.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callback.onSuccess(result);
					Intent refrshUiIntent = new Intent("com.dogchain.refreshdog");
					context.sendBroadcast(refrshUiIntent);

					break;

				default:
					callback.onError(status);
					break;
				}
			}}).setParams("pid", String.valueOf(petId))
					.request(HttpMethod.POST, "/pet/delete_pet");
	}


	/**
	 * 删除关注宠物
	 * @throws Exception
	 * */
	public void deleteMemberPet(final Context context,final long petId, final ResultCallback callback) throws Exception {
		// Sends the pet id under pid like deletePet, but to delete_member_pet, and shows a
		// delete_success toast before onSuccess.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class) {
			@Override
			public void onStart(){
				callback.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						MessageUtil.showToastById(context, R.string.delete_success);
						callback.onSuccess(result);
						Intent refrshUiIntent = new Intent("com.dogchain.refreshdog");
						context.sendBroadcast(refrshUiIntent);

						break;

					default:
						callback.onError(status);
						break;
				}
			}}).setParams("pid", String.valueOf(petId))
				.request(HttpMethod.POST, "/pet/delete_member_pet");
	}

	/** 
	 * 获取自身宠物列表
	 * @throws Exception 
	 */			
	public void getMyPetList(Activity context,final ResultCallback callBack,boolean isNeedLogin) throws Exception {
		// Always loads with noDialog set to true; callers that need the other value call
		// loadMyPetList directly.
		Log.e(TAG, "getMyPetList: " );
		loadMyPetList(context,callBack,isNeedLogin,true);
	}

	/** 
	 * 加载自身宠物列表
	 * @param context
	 * @param callBack
	 * @param isNeedLogin 如果没有登录，是否要跳转登录界面
	 * */							
	public void loadMyPetList(final Activity context,final ResultCallback callBack,final boolean isNeedLogin,boolean noDialog) throws Exception{
		// No form fields are set, so the request carries only what addHeaders attaches.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(), noDialog){
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					// The whole list is passed to AppState.updatePets before the callback.
					AppState.updatePets(result);
					callBack.onSuccess(result);
					break;
				// On this status the ResultCallback gets neither onSuccess nor onError. The login
				// screen opens only when isNeedLogin is true and the tracker reports the app in
				// the foreground; otherwise the status is dropped.
				case STATUS_TOKEN_LOGGED_IN:
					if(isNeedLogin && SysApplication.ActivityTracker.getInstance().isInForeground()){
						Intent intent = new Intent(context,LoginActivity.class);
						// REQUEST_LOGIN_PET is passed as an extra. The result comes back to this
						// Activity's onActivityResult under request code REQUEST_LOGIN_HOME.
						intent.putExtra("requestCode", MainActivity.REQUEST_LOGIN_PET);
						// startActivityForResult is an Activity method, so this method's context
						// parameter is typed Activity rather than Context.
						context.startActivityForResult(intent, MainActivity.REQUEST_LOGIN_HOME);
					}
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).addHeaders()
					.request(HttpMethod.POST, "/pet/list_my_pet");
	}

	/** 
	 * 获取步数排行榜
	 * @throws Exception 
	 */							
	public void getStepRank(Context context,final ResultCallback callBack) throws Exception {
		// Sends no form fields; the result is parsed as a List<PetDTO> and goes straight to the
		// callback.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(),true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).addHeaders()
					.request(HttpMethod.POST, "/pet/get_step_rank");
	}

	/** 
	 * 根据二维码获取宠物信息
	 * @throws Exception 
	 */					
	public void readPetQrcode(Context context,String qrcode,final ResultCallback callBack) throws Exception {
		// This constructor overload takes a string resource id, R.string.parseing_qrcode, in place
		// of the boolean used elsewhere; the qrcode text is sent unchanged.
		HttpManager.getInstance(new ApiJsonHandler(context, PetDTO.class, R.string.parseing_qrcode) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}})
				.setParams("qrcode", qrcode)
				.request(HttpMethod.POST, "/pet/read_pet_qrcode");
	}
	/**
	 * 请求关注的宠物列表
	 * @param callBack
	 */
	public void getPetListOfFriend(Context context,final ResultCallback callBack,boolean isNeedLogin) throws Exception{
		Log.e(TAG, "getPetListOfFriend: " );
		// The result list is stored with AppState.setLocalPets before the callback. This is the
		// only method here that tolerates a null callBack, since each call on it is guarded.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(),true) {
			@Override
			public void onStart(){
				// Here the handler's onStart runs first and the caller's second, the reverse of
				// the other methods.
				super.onStart();
				if(callBack != null)
					callBack.onStart();
			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					AppState.setLocalPets(result);
					if(callBack != null)
						callBack.onSuccess(result);
					break;
					default:
						if(callBack != null)
							callBack.onError(status);
						break;

				}
			}}).addHeaders()
					.request(HttpMethod.POST, "/pet/list_follow_pet");
	}




	/** 
	 * 请求历史步数
	 * @throws Exception 
	 */							
	public void getHistoryStepsCount(Context context,final ResultCallback callBack,boolean isloading) throws Exception {
		// isloading is forwarded as the handler's boolean; only headers are sent and the result is
		// parsed as a List<PetDTO>.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(),isloading) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).addHeaders()
					.request(HttpMethod.POST, "/pet/get_history_steps_count");
	}

	/** 
	 * 列出附近的宠物
	 * @throws Exception 
	 */							
	public void listNearbyPet(Context context,String lat, String lon,final ResultCallback callBack,boolean isloading) throws Exception {
		// Latitude and longitude arrive as strings and are sent as given, so their format is the
		// caller's responsibility.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetDTO>>(){}.getType(),isloading) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}})
				.setParams("lat", lat,"lon", lon)
				.request(HttpMethod.POST, "/pet/list_nearby_pet");
	}

	/**
	 * 查询指定宠物对应的用户
	 * @param context
	 * @param deviceId 设备Id
	 * @param callBack
	 * @param isloading
	 * @throws Exception
     */
	public static void getUserByPet(Context context, String deviceId, final ResultCallback callBack, boolean isloading) throws Exception {
		// Static, so it works without getInstance; deviceId is sent under deviceId and the result
		// is parsed as a single UserDTO.
		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class, isloading) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId).request(HttpMethod.POST, "/pet/get_user_by_pet");
	}

	/**
	 * 输入宠物二维码和用户名转移宠物
	 * @param context
	 * @param qrCode 宠物二维码
	 * @param username 目标用户名（宠物接受者）
	 * @param callBack
	 * @param noDialog
     * @throws Exception
     */
	public static void transferPet(Context context, String qrCode, String username, final ResultCallback callBack, boolean noDialog) throws Exception {
		// Sends the qr code under qr_code and the receiving username; the result stays a raw
		// String, with no AppState update or broadcast.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, noDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}
		}).setParams("qr_code", qrCode, "username", username).request(HttpMethod.POST, "/pet/transfer_pet");
	}

	/**
	 * 发送关注宠物申请
	 * @param context
	 * @param qrCode            宠物二维码
	 * @param msg               申请消息
	 * @param callBack
	 * @param noDialog
	 * @throws Exception
	 */
	public static void followPetRequest(Context context, String qrCode, String msg, final ResultCallback callBack, boolean noDialog) throws Exception {
		// Sends qr_code and msg; as in transferPet, success only passes the raw String result to
		// onSuccess.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, noDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;
					default:
						callBack.onError(status);
						break;
				}
			}
		}).setParams("qr_code", qrCode, "msg", msg).request(HttpMethod.POST, "/pet/follow_pet_request");
	}

	/**
	 * 拉取宠物记录
	 * @param context
	 * @param callBack
	 * @param noDialog
	 * @throws Exception
     */
	public static void listPetRecord(Context context, final ResultCallback callBack, boolean noDialog) throws Exception {
		// The result is parsed as a List<PetMsgDTO> rather than PetDTO, and only headers are sent.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<PetMsgDTO>>(){}.getType(), noDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}
		}).addHeaders().request(HttpMethod.POST, "/pet/list_pet_record");
	}

	/**
	 * 处理关注宠物的请求
	 * @param context
	 * @param id
	 * @param status
	 * @param callBack
	 * @param noDialog
     * @throws Exception
     */
	public static void handleFollowPet(Context context, String id, String status, final ResultCallback callBack, boolean noDialog) throws Exception {
		// Inside onResult the name status means the int server status, which hides the String
		// parameter of the same name. The setParams call after the handler lies outside that
		// method, so it sends the String parameter.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, noDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}
		}).setParams("id", id, "status", status).request(HttpMethod.POST, "/pet/handle_follow_pet");
	}

	/**
	 * 删除宠物记录
	 * @param context
	 * @param id
	 * @param callBack
	 * @param noDialog
	 * @throws Exception
	 */
	public static void deletePetRecord(Context context, String id, final ResultCallback callBack, boolean noDialog) throws Exception {
		// Sends only the record id; success passes the raw String result to onSuccess with no
		// toast or broadcast.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, noDialog) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}
		}).setParams("id", id).request(HttpMethod.POST, "/pet/delete_pet_record");
	}

	/**
	 * 初始化服务器上的位置记录
	 * @param context
	 * @param noDialog
     * @throws Exception
     */
	public void initLocation(Context context, boolean noDialog) throws Exception {
		// No ResultCallback is taken, so callers get no notice of start, success or failure.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, noDialog) {
			@Override
			public void onStart(){
				super.onStart();
			}

			// The switch has only a default branch that returns, so every status, success
			// included, is ignored.
			@Override
			public void onResult(int status, Object result) {
				// 结果不做处理
				switch (status) {
					default:
						return;
				}
			}
		}).addHeaders().request(HttpMethod.POST, "/pet/init_location");
	}

}
