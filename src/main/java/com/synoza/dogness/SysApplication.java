/*
 * Application subclass that starts the map, IM, sharing, image-loading, customer-chat and push
 * SDKs when the process starts, and serves as a static hub for the rest of the app. Activities
 * register on activityStack: the first entry is treated as the main screen and the last as the
 * current one, and the navigation and exit helpers walk that list. ActivityTracker counts started
 * activities to tell whether the app is in the foreground. The image helpers use the shared
 * ImageLoader, which initSdks configures only in the main process.
 */
package com.synoza.dogness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.test.FileLogger;
import com.synoza.dogness.tim.core.log.TimLogger;
import com.synoza.dogness.tim.core.helper.TimConfigHelper;
import com.synoza.dogness.tim.core.helper.TimSessionHelper;
import com.synoza.dogness.tim.utils.ImHelper;
import com.synoza.dogness.tim.utils.TimInitHelper;
import com.synoza.dogness.util.LanguageManager;
import com.synoza.dogness.util2.BlurHelper;
import com.synoza.dogness.util2.ChatHelper;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.huawei.android.pushagent.PushManager;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

	public static ImageLoader imageLoader;
	public static Context appContext;
	/**
	 * Time of the last back press that showed the exit toast; read by handleBackKey.
	 */
	private static long lastBackPressTime;
	/**
	 * Kept in the order of addActivity calls; entries leave only through removeActivity or
	 * finishOtherActivities.
	 */
	public static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	public static long startTime;
	public static String mipushAppId = "";
	public static String mipushAppKey = "";
	/**
	 * Singleton, registered in initSdks. startedCount rises on each start and falls on each stop,
	 * and resumed turns false, with stoppedTime stamped, only when the count reaches zero.
	 * Example: moving from A to B runs B's start before A's stop, so the count goes 1, 2, 1 and
	 * resumed stays true.
	 */
	public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		private ActivityTracker()
		{
		}
		public static ActivityTracker instance = null;
		public long stoppedTime =0;
		public int startedCount = 0;
		public boolean resumed = false;
		public static ActivityTracker getInstance(){
			if(instance==null){
				instance = new ActivityTracker();
			}
			return instance;
		}
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
			Log.e("client",startedCount+"");
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumed = true;
			stoppedTime = 0;
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedCount--;
			if(startedCount==0){
				resumed = false;
				stoppedTime = System.currentTimeMillis();
			}
			Log.e("client",startedCount+"");
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
		/**
		 * True from any activity resume until the last started activity stops.
		 */
		public boolean isInForeground(){
			Log.e("client",""+startedCount+resumed+stoppedTime);
			return 	resumed;
		}
	};
	private UIProvider uiProvider;

	private final String appTag = "sysApplication";

	/**
	 * Finds this process's name by matching its pid among the running processes. Returns null when
	 * the system gives no list or no entry matches.
	 */
	public static String getProcessName(Context context) {
		String processName = null;

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if (l != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = i.next();
				if(info.pid == android.os.Process.myPid()){
					if(info.processName!=null) {
						processName = info.processName;
						break;
					}
				}
			}
		}
		return processName;
	}


	/**
	 * The map SDK and the IM SDK start first, before appContext is re-read and the lifecycle
	 * tracker is registered. Only the sharing SDK and the image loader sit in the try, so a
	 * failure there is printed and onCreate carries on.
	 */
	private void initSdks() {

		FileLogger.writeLog("","");
		//在使用 SDK 各组间之前初始化 context 信息，传入 SysApplication
		SDKInitializer.initialize(this);
		TimInitHelper.init(this);

		appContext = getApplicationContext();

		registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
		try {
			MobSDK.init(appContext, "", "");
			startTime = System.currentTimeMillis();

			// UNIVERSAL IMAGE LOADER SETUP
			imageLoader = ImageLoader.getInstance();
			// Disk cache files go to DOGNESS/Cache under the app's own cache directory.
			File cacheDir = StorageUtils.getOwnCacheDirectory(this,
					"DOGNESS/Cache");

			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.image_loading_bg)
							.showImageOnFail(R.color.image_loading_bg)
							.cacheInMemory(true)
							.cacheOnDisc(true)
				.build();

			// Five loader threads and an LRU memory cache of 2 * 1024 * 1024 = 2,097,152 bytes. By
			// default every image is cached in memory and on disk, and the image_loading_bg color
			// shows for empty or failed URIs.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
							.threadPoolSize(5)
							.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
							.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(
							60 * 1024 * 1024).discCacheFileCount(1000)
							.discCache(new UnlimitedDiskCache(cacheDir))
							.defaultDisplayImageOptions(defaultOptions).build();

			imageLoader.init(config);
			// END - UNIVERSAL IMAGE LOADER SETUP

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * appContext is set first so the static helpers work in every process. initSdks runs only when
	 * the process name equals the package name. The chat client set-up below runs in every
	 * process, and its UI provider and notifier start only if init succeeds.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		LanguageManager.applyLanguage(getApplicationContext());
		try {
			String packageName = getPackageName();
			String processName = getProcessName(this);
			if (!StringUtil.isBlank(packageName)
					&& !StringUtil.isBlank(processName)
					&& processName.equals(packageName)) {
				initSdks();
			}

			ChatClient.Options optionsChat = new ChatClient.Options();
			optionsChat.setAppkey("");
			optionsChat.setTenantId("YOUR_TENANT_ID");
			optionsChat.setMipushConfig(mipushAppId,mipushAppKey);
			//initialize EMClient
			if(ChatClient.getInstance().init(this, optionsChat)){
				ChatClient.getInstance().setDebugMode(false);
				uiProvider = UIProvider.getInstance();
				uiProvider.init(this);

				//notification init
				ChatHelper.getInstance().initNotifier(SysApplication.this);
			}
			// MiPush registration also requires isMainProcess; when that check fails, the same
			// manufacturer match requests a token from the other push manager instead.
			String deviceMan = android.os.Build.MANUFACTURER;
			if(deviceMan.equals("")&&isMainProcess()){
				MiPushClient.registerPush(getApplicationContext(), SysApplication.mipushAppId, SysApplication.mipushAppKey);
			}else if(deviceMan.equals("")){
				PushManager.requestToken(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The offline-push listener is installed only in the main process and notifies only for groups
	 * set to ReceiveAndNotify. The environment, log levels and IM helpers are then set up in this
	 * order; the SDK's own log level is off, while TimLogger gets the DEBUG ordinal. The method
	 * reads appContext, so it depends on onCreate having run.
	 */
	public static void initImSdk(){
		if (MsfSdkUtils.isMainProcess(appContext)) {
			TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
				@Override
				public void handleNotification(TIMOfflinePushNotification notification) {
					if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
						//调用默认的处理方式
						notification.doNotify(appContext, R.mipmap.ic_launcher);
					}
				}
			});
		}
		TIMManager.getInstance().setEnv(0);
		TIMManager.getInstance().setLogLevel(
				TIMLogLevel.OFF);//设置一下错误日志等级
		TimLogger.init(appContext, TIMLogLevel.DEBUG.ordinal());
		TimConfigHelper.init();
		ImHelper.init();
		TimSessionHelper.init();
	}
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
		// during SDK start-up.
		MultiDex.install(this);
	}

	/**
	 * Unlike getProcessName, this check requires both this pid and a process name equal to the
	 * package name.
	 */
	private boolean isMainProcess() {
		ActivityManager am = ((ActivityManager)
				getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity above the bottom one, then, if the one left is a MainActivity, tells
	 * it the token is invalid; an empty stack does nothing.
	 */
	public static void returnToMainActivity()
	{
		finishOtherActivities();
		if (!activityStack.isEmpty() && activityStack.getLast() instanceof MainActivity) {
			MainActivity activity = (MainActivity) activityStack.getLast();
			activity.onTokenInvalid();
		}
	}

	/**
	 * Each activity is removed from the end before it is finished, so the list never holds one
	 * that is finishing. For example, [Main, A, B] finishes B, then A, and leaves [Main].
	 */
	public static void finishOtherActivities()
	{
		while (activityStack.size() > 1) {
			Activity activity = activityStack.getLast();
			removeActivity(activity);
			activity.finish();
		}
	}

	public static MainActivity getMainActivity()
	{
		// null when the main screen is not the first on the stack
		Activity first = activityStack.isEmpty() ? null : activityStack.getFirst();
		return first instanceof MainActivity ? (MainActivity) first : null;
	}

	/**
	 * Matches on the simple class name text alone.
	 */
	public static boolean hasWelcomeGuide()
	{
		for(Activity a : activityStack) {
			if(a.getClass().getSimpleName().equals("WelcomeGuideActivity")) {
				return true;
			}
		}
		return false;
	}

	public static Activity getCurrentActivity() {
		return activityStack.isEmpty() ? null : activityStack.getLast();
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Finishes every registered activity after stopping the igexin push service, but does not
	 * clear activityStack itself.
	 */
	public static void exitApp() {
		MessageUtil.cancelToast();
		com.igexin.sdk.PushManager.getInstance().stopService(appContext);
		for (Activity activity : activityStack) {
			activity.finish();
		}
	}

	/**
	 * Two back presses within 1200 ms exit the app. A press at t=0 shows the toast and stores the
	 * time, and one at t=900 calls exitApp; a press at t=1500 would instead show the toast again
	 * and restart the window. Other key codes are ignored.
	 */
	public static void handleBackKey(Context context, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime < 1200L) {
				exitApp();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				MessageUtil.showToastById(context, R.string.toast_exit_message);
			}
		}
	}

	/**
	 * The view's tag is set to the URL first so that a later request on the same view can be
	 * detected. An empty URL shows the default resource without using the loader.
	 */
	public static void displayImage(final String url, final ImageView imageView, final int idefaultId) {
		imageView.setTag(url);
		if (StringUtil.isEmpty(url)) {
			imageView.setImageResource(idefaultId);
		} else {
			imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, android.view.View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(idefaultId);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
					// If the view was tagged with another URL while this one loaded, the default
					// replaces the stale bitmap.
					if (!view.getTag().equals(url)) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(idefaultId);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, android.view.View view) {
				}
			});

		}
	}

	/**
	 * 根据url地址异步加载网络图片 并且高斯模糊原图 高斯模糊图显示地址位gassView,失败时显示资源id为idefaultId的图片
	 */
	public static void displayBlurredImage(final String url, final ImageView imageView, final int idefaultId, final View gassView) {

		// Without a URL, the default resource is decoded and blurred into gassView as well, so the
		// background matches the shown image; unlike displayImage, no tag check is made.
		if (StringUtil.isEmpty(url)) {
			imageView.setImageResource(idefaultId);
			BlurHelper.applyBlur(BitmapFactory.decodeResource(appContext.getResources(), idefaultId), gassView);
		} else {
			imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, android.view.View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
					if (view != null) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(idefaultId);
						Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), idefaultId);
						BlurHelper.applyBlur(bm, gassView);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
					// The blur uses the downloaded bitmap directly, whereas the failure path above
					// decodes the default resource.
					BlurHelper.applyBlur(loadedImage, gassView);
				}

				@Override
				public void onLoadingCancelled(String imageUri, android.view.View view) {
				}
			});

		}
	}

	public static void logException(Exception e) {
		e.printStackTrace();
		FileLogger.logException("",e);
	}

	/**
	 * Raises or lowers the music stream with the volume panel and a click sound. It returns true
	 * only for the two volume keys, so the caller can consume just those events.
	 */
	public static boolean handleVolumeKey(int keyCode) {
		boolean handlered = false;
		AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				handlered = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				handlered = true;
				break;
		}
		return handlered;
	}
}
