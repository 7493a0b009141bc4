/*
 * Wraps three system endpoints, each sent as a POST through HttpManager with an anonymous
 * ApiJsonHandler. The handler forwards onStart to the caller's ResultCallback, maps STATUS_SUCCESS
 * to onSuccess and passes any other status to onError. The shared instance is created lazily by
 * getInstance on first use.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.CosInforDTO;
import com.synoza.dogness.dto.DevCheckDTO;
import com.synoza.dogness.dto.SysConfigDTO;
import com.synoza.dogness.util2.DateUtil;

import java.util.List;

public class SystemBiz {
	private static SystemBiz instance = null;

	private SystemBiz(){}

	public static SystemBiz getInstance(){
		if(instance==null)
			instance = new SystemBiz();

		return instance;
	}

	/** 
	 * 获取系统的配置信息
	 * @throws Exception 
	 */							
	public void getConfig(Context context,final ResultCallback callBack) throws Exception {
		// The only form field is lan, set to whatever DateUtil.getLanguage returns for this
		// context; the result is parsed as one SysConfigDTO.
		HttpManager.getInstance(new ApiJsonHandler(context, SysConfigDTO.class,true) {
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
			}}).setParams("lan",DateUtil.getLanguage(context))
					.request(HttpMethod.POST, "/pet/get_config");
	}
	
	/** 
	 * 获取cos签名
	 * @throws Exception 
	 */	
	public void getCosSign(Context context,final ResultCallback callBack) throws Exception {

		// Sends no form fields, only headers; the result is parsed as a CosInforDTO.
		HttpManager.getInstance(new ApiJsonHandler(context, CosInforDTO.class,true) {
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
					.request(HttpMethod.POST, "/pet/get_cos_sign");
	}
	
	/** 
	 * 获取自检信息
	 * @throws Exception 
	 */					
	public void getSelfCheckMessage(Context context,final ResultCallback callBack) throws Exception {
		// Unlike the two calls above, this one targets a path outside /pet and passes a third
		// argument to request, 40*1000 = 40000, which the others leave out; the result is a
		// List<DevCheckDTO> built from the TypeToken.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<List<DevCheckDTO>>(){}.getType(),false) {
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
					.request(HttpMethod.POST, "/selfCheck/selfCheckMessage.do",40*1000);
	}

}
