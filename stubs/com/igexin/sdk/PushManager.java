/* Stand-in for the Getui push SDK's PushManager: no push server is reachable, so it only keeps
 * what the app set (service classes, alias, push on/off) for runs and tests to read. Pushes are
 * delivered by calling the app's GTIntentService callbacks directly. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private Class<?> pushServiceClass;
	private Class<?> intentServiceClass;
	private boolean running;
	private boolean pushOn = true;
	private String alias;
	private int heartbeatInterval;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context, Class<?> pushService) {
		pushServiceClass = pushService;
		running = true;
	}

	public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
		intentServiceClass = service;
	}

	public synchronized void stopService(Context context) {
		running = false;
	}

	public synchronized void turnOnPush(Context context) {
		pushOn = true;
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(this.alias)) {
			this.alias = null;
		}
		return true;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}

	public synchronized boolean setHeartbeatInterval(Context context, int interval) {
		heartbeatInterval = interval;
		return true;
	}

	public synchronized Class<?> getPushServiceClass() {
		return pushServiceClass;
	}

	public synchronized Class<?> getIntentServiceClass() {
		return intentServiceClass;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isPushOn() {
		return pushOn;
	}

	public synchronized String getAlias() {
		return alias;
	}

	public synchronized int getHeartbeatInterval() {
		return heartbeatInterval;
	}
}
