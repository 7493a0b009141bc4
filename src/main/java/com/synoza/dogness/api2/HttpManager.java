/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient held by a lazily created
 * singleton. A caller passes its response handler to getInstance, sets the body with setParams,
 * setFile or addHeaders, then calls request with a path appended to ApiConfig.secureUrl, or
 * requestFullUrl with a complete URL. The handler, the parameters and the client's timeout and
 * headers all live on the one instance, so each call overwrites what the previous caller set, and
 * a request uses the last handler given.
 */
package com.synoza.dogness.api2;

import android.util.Log;

import com.synoza.dogness.SysApplication;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.test.FileLogger;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * http请求
 */
public class HttpManager {

	/**
	 * Shared by every request; the timeout and the token and version headers set on it stay until
	 * a later request changes them.
	 */
	private AsyncHttpClient client;

	private RequestParams params;

	private BaseJsonHttpResponseHandler responseHandler;
	// 最大重试次数
	private static final int MAX_RETRIES = 2;
	// 请求超时时间（毫秒）
	private static final int CONNECT_TIMEOUT = 5000;
	// 默认超时时间(毫秒)
	private static final int RESPONSE_TIMEOUT = 20000;
	// 长超时时间(毫秒)
	public static final int LONG_TIMEOUT = 2* 20000;

	// app的版本
	private String versionHeader;

	/**
	 * 初始化http客户端（不直接去初始HttpManager，而使用静态的方法来获取（减少重复代码））
	 */
	private HttpManager() {
		client = new AsyncHttpClient();
		client.setMaxRetriesAndTimeout(MAX_RETRIES, CONNECT_TIMEOUT);
		client.setResponseTimeout(RESPONSE_TIMEOUT);
		// Sent as the version header; for example, version name 1.2 gives android1.2.
		versionHeader = "android" + AppUtil.getVersionName(SysApplication.appContext);
	}

	/**
	 * Holder idiom: the instance is built on first access from getInstance, and class
	 * initialization makes that happen once.
	 */
	private static class InstanceHolder {
		public static HttpManager instance = new HttpManager();
	}

	/**
	 * 服务器请求的方式
	 * 
	 * @param handler
	 * @return
	 */
	public static HttpManager getInstance(ApiJsonHandler handler) {
		InstanceHolder.instance.setResponseHandler(handler);
		return InstanceHolder.instance;
	}

	/**
	 * 直接接过网站窗口
	 * 
	 * @param handler
	 * @return
	 */
	public static HttpManager getInstance(BaseJsonHttpResponseHandler handler) {
		InstanceHolder.instance.setResponseHandler(handler);
		return InstanceHolder.instance;
	}
	
	
	public void setResponseHandler(BaseJsonHttpResponseHandler handler) {
		this.responseHandler = handler;
	}
	

	/**
	 * 传入变量参数请求
	 * 
	 * @param params
	 *            格式：name1, value1, name2, value2。。。。
	 * @return
	 * @throws Exception
	 */
	public HttpManager setParams(String... params) throws Exception {
		// Assigned before the checks, so a call that throws still drops the previous parameters.
		this.params = new RequestParams();
		if(params.length % 2 != 0) {
			throw new Exception("The length of the variable parameter is not even."); 
		}
		// Walks name-value pairs: i is the name index and ++i moves to the value, so only names
		// are checked for blank; (a, 1, b, 2) gives a=1 and b=2, while (a, 1, b) fails the length
		// check.
		for(int i = 0; i < params.length; i++) {
			if(StringUtil.isBlank(params[i])) {
				throw new Exception("The variable parameter is empty.");
			}
			this.params.put(params[i], params[++i]);
		}
		return this;
	}
	
	public HttpManager setFile(String key, File file) throws FileNotFoundException {
		// Starts a new set holding only the file, so it cannot be combined with setParams;
		// whichever is called last wins.
		this.params = new RequestParams();
		this.params.put(key, file);
		return this;
	}
	
	/**
	 * For a call without parameters: none of the previous call's parameters are sent.
	 */
	public HttpManager addHeaders() {
		this.params = new RequestParams();
		return this;
	}

	private void setHeaders() {
		String tokenStr = UserService.getInstance().getToken(SysApplication.appContext);
		// 不在日志中输出token
		Log.i("************", "version:" + versionHeader);
		client.addHeader("token", tokenStr);
		client.addHeader("version", versionHeader);
	}

	public void request(HttpMethod method, String actionUrl, int timeOut) {
		// Reads this.params, so setParams, setFile or addHeaders must have run before the first
		// request.
		Log.i("*****http parameters", buildUrl(actionUrl) + "      " + this.params.toString() + "\n");
		FileLogger.writeLog("cxlog_net", "*****http parameters  " + buildUrl(actionUrl) + "      " + this.params.toString());
		// Set on every call because the shared client keeps whatever timeout the last request
		// used, e.g. LONG_TIMEOUT (40000 ms).
		this.client.setResponseTimeout(timeOut);
		setHeaders();
		
		switch (method) {
		case GET:
			this.client.get(buildUrl(actionUrl), this.params,
					this.responseHandler);
			break;
		case POST:
			this.client.post(buildUrl(actionUrl), this.params,
					this.responseHandler);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 默认超时：20秒
	 * @param method
	 * @param actionUrl
	 */
	public void request(HttpMethod method, String actionUrl) {
		request(method, actionUrl, RESPONSE_TIMEOUT);
	}

	/**
	 * excute URL（完整地址，不添加请求头）
	 * 
	 * @param method
	 * @param url
	 *            url
	 * @param timeOut
	 */
	public void requestFullUrl(HttpMethod method, String url, int timeOut) {
		Log.i("*****http excuteFullUrl", url + "      "
				+ this.params.toString() + "\n");
		FileLogger.writeLog("cxlog_net", "*****http excuteFullUrl  " + url + "      "
				+ this.params.toString());
		this.client.setResponseTimeout(timeOut);
		// Drops the headers that setHeaders put on the shared client, so a full URL gets neither
		// token nor version; the next request adds them again.
		this.client.removeHeader("token");
		this.client.removeHeader("version");
		switch (method) {
		case GET:
			this.client.get(url, this.params, this.responseHandler);
			break;
		case POST:
			this.client.post(url, this.params, this.responseHandler);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 默认超时：20秒
	 * @param method
	 * @param url
	 */
	public void requestFullUrl(HttpMethod method, String url) {
		requestFullUrl(method, url, RESPONSE_TIMEOUT);
	}

	/**
	 * 生成请求Url
	 * 
	 * @param actionUrl
	 * @return
	 */
	private String buildUrl(String actionUrl) {
		// actionUrl is appended as is, with no separator added.
		return ApiConfig.secureUrl + actionUrl;
	}

}
