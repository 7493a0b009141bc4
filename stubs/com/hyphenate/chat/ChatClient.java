/* Stand-in for the Hyphenate helpdesk ChatClient (a sign-in/chat service): keeps the options it
 * was started with, the push token it was given and the messages the visitor sent, per service
 * number, in memory. */
package com.hyphenate.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatClient {
	private static final ChatClient INSTANCE = new ChatClient();

	private Context context;
	private Options options;
	private boolean debugMode;
	private String pushToken;
	private final Map<String, List<String>> messages = new HashMap<String, List<String>>();

	public static ChatClient getInstance() {
		return INSTANCE;
	}

	public synchronized boolean init(Context context, Options options) {
		this.context = context.getApplicationContext();
		this.options = options;
		return true;
	}

	public synchronized void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public synchronized void sendHMSPushTokenToServer(String appId, String token) {
		this.pushToken = token;
	}

	public synchronized String getPushToken() {
		return pushToken;
	}

	public synchronized Options getOptions() {
		return options;
	}

	/** Keeps a text the visitor sent to a service number. */
	public synchronized void sendMessage(String serviceNumber, String text) {
		List<String> list = messages.get(serviceNumber);
		if (list == null) {
			list = new ArrayList<String>();
			messages.put(serviceNumber, list);
		}
		list.add(text);
	}

	public synchronized List<String> getMessages(String serviceNumber) {
		List<String> list = messages.get(serviceNumber);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public static class Options {
		private String appkey;
		private String tenantId;
		private String mipushAppId;
		private String mipushAppKey;

		public Options setAppkey(String appkey) {
			this.appkey = appkey;
			return this;
		}

		public Options setTenantId(String tenantId) {
			this.tenantId = tenantId;
			return this;
		}

		public Options setMipushConfig(String appId, String appKey) {
			this.mipushAppId = appId;
			this.mipushAppKey = appKey;
			return this;
		}

		public String getAppkey() {
			return appkey;
		}

		public String getTenantId() {
			return tenantId;
		}
	}
}
