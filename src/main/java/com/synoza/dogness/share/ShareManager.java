/*
 * Shares content to one of four ShareSDK platforms, chosen by a name set earlier through
 * setPlatformName. share picks the listener and dispatches on that name; each platform method
 * builds ShareParams from the ShareConfig singleton, read through the MobSDK context.
 * isShareImgUrl selects between ShareConfig's image URL and its image data. Without a
 * caller-supplied listener, ShareListener turns results into toasts shown through the held
 * activity.
 */
package com.synoza.dogness.share;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.synoza.dogness.R;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * Process-wide singleton. The Activity given to the latest getInstance call is kept, and it is the
 * one ShareListener toasts through.
 */
public class ShareManager {
	private static ShareManager instance = null;
	
	private Activity activity;
	/**
	 * Persists across share calls until replaced, so a later share reuses the last name set.
	 */
	private String platformName;
	/**
	 * Replaced on every share call that gets past the null-name check; each platform method
	 * attaches it before sharing.
	 */
	private PlatformActionListener listener;
	
	private ShareManager(Activity context) {
		activity = context;
	}
	
	/**
	 * Not synchronized. A non-null argument replaces the Activity held by the instance.
	 */
	public static ShareManager getInstance(Activity context) {
		if (instance == null) {
			instance = new ShareManager(context);
		} else if (context != null) {
			instance.activity = context;
		}
		
		return instance;
	}
	
	public void setPlatformName(String name) {
		platformName = name;
	}
	
	/**
	 * A null platform name toasts share_fail through the MobSDK context and sets no listener. A
	 * name matching none of the four branches assigns the listener but shares nothing and shows no
	 * toast.
	 */
	public void share(PlatformActionListener platformActionListener, boolean isShareImgUrl) {
		if (platformName == null) {
			Toast.makeText(MobSDK.getContext(),R.string.share_fail, Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if (platformActionListener != null) {
			listener = platformActionListener;
		} else {
			listener = new ShareListener();
		}
		
		// 分享到微信好友
		if (platformName.equals(Wechat.NAME)) {
			shareToWechat(isShareImgUrl);
		} else if (platformName.equals(QQ.NAME)) {
			// 分享到QQ好友
			shareToQQ(isShareImgUrl);
		} else if (platformName.equals(QZone.NAME)) {
			// 分享QZone
			shareToQZone(isShareImgUrl);
		} else if (platformName.equals(WechatMoments.NAME)) {
			// 分享到微信朋友圈
			shareToWechatMoments(isShareImgUrl);
		}
	}
	
	/**
	 * 分享到微信好友
	 */
	public void shareToWechat(boolean isShareImgUrl) {		
		// Sent as a webpage share with title, text, URL and either the image URL or the image
		// bytes.
		Platform wechatFriend = ShareSDK.getPlatform(Wechat.NAME); 
		Platform.ShareParams sp = new Platform.ShareParams();
		//分享网页使用
		sp.setTitle(ShareConfig.getInstance(MobSDK.getContext()).getTitle());
		sp.setText(ShareConfig.getInstance(MobSDK.getContext()).getText());
		sp.setUrl(ShareConfig.getInstance(MobSDK.getContext()).getUrl());
		if (isShareImgUrl) {
			sp.setImageUrl(ShareConfig.getInstance(MobSDK.getContext()).getImageUrl());
		} else {
			sp.setImageData(ShareConfig.getInstance(MobSDK.getContext()).getImageData());
		}
		
		//分享到微信好友使用 分享类型
		sp.setShareType(Platform.SHARE_WEBPAGE);
		wechatFriend.setPlatformActionListener(listener);
		wechatFriend.share(sp);
	}
	
	/**
	 * 分享到Qzone
	 */
	public void shareToQZone(boolean isShareImgUrl) {		
		// Unlike the WeChat friend share, this also sets titleUrl to the same URL as url.
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //分享网页使用
        sp.setText(ShareConfig.getInstance(MobSDK.getContext()).getText());
		sp.setTitle(ShareConfig.getInstance(MobSDK.getContext()).getTitle());
		sp.setUrl(ShareConfig.getInstance(MobSDK.getContext()).getUrl());
        sp.setTitleUrl(ShareConfig.getInstance(MobSDK.getContext()).getUrl());
        //分享网页使用
        if (isShareImgUrl) {
			sp.setImageUrl(ShareConfig.getInstance(MobSDK.getContext()).getImageUrl());
		} else {
			sp.setImageData(ShareConfig.getInstance(MobSDK.getContext()).getImageData());
		}
       
        qzone.setPlatformActionListener(listener);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        qzone.share(sp);
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	public void shareToWechatMoments(boolean isShareImgUrl) {		
		// No text is set here, unlike the WeChat friend share; only title, URL and image.
		Platform circle = ShareSDK.getPlatform(WechatMoments.NAME); 
		Platform.ShareParams sp = new Platform.ShareParams();
		//分享网页使用
		sp.setTitle(ShareConfig.getInstance(MobSDK.getContext()).getTitle());
		sp.setUrl(ShareConfig.getInstance(MobSDK.getContext()).getUrl());
		if (isShareImgUrl) {
			sp.setImageUrl(ShareConfig.getInstance(MobSDK.getContext()).getImageUrl());
		} else {
			sp.setImageData(ShareConfig.getInstance(MobSDK.getContext()).getImageData());
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		//分享到微信朋友圈使用 设置回调
		circle.setPlatformActionListener(listener); 
		//调用分享
		circle.share(sp);
	}
	
	/**
	 * 分享到QQ好友
	 */
	public void shareToQQ(boolean isShareImgUrl) {
		// A return of 0 is treated as not installed: only a toast appears and the listener is
		// never called.
		if (AppUtil.checkInstalled(activity, "com.tencent.mobileqq") == 0) {
			// 应用没安装
			Toast.makeText(MobSDK.getContext(),R.string.installation_app, Toast.LENGTH_SHORT).show();

		} else {
			
			// 应用已经安装
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			Platform.ShareParams sp = new Platform.ShareParams();
			//分享网页使用
			sp.setText(ShareConfig.getInstance(MobSDK.getContext()).getText());
			sp.setTitle(ShareConfig.getInstance(MobSDK.getContext()).getTitle());
			sp.setTitleUrl(ShareConfig.getInstance(MobSDK.getContext()).getUrl());
			// When false, QQ gets a fixed logo URL instead of image data, unlike the other three
			// platforms.
			if (isShareImgUrl) {
				sp.setImageUrl(ShareConfig.getInstance(MobSDK.getContext()).getImageUrl());
			} else {
				// 使用默认的图标分享
				sp.setImageUrl("http://share-assets.example/share/share_logo.jpg");
			}
			sp.setShareType(Platform.SHARE_WEBPAGE);
			qq.setPlatformActionListener(listener);
			qq.share(sp);
		}
	}
	
	/**
	 * Same toast mapping as ScreenshotShare's ShareCallback, but without the status bar call.
	 */
	public class ShareListener implements PlatformActionListener {
		
		@Override
		public void onCancel(Platform platform, int i) {
			showToast(R.string.share_cancel);
		}
		
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			showToast(R.string.share_success);
		}
		
		@Override
		public void onError(Platform platform, int i, final Throwable throwable) {
			try {
				throwable.printStackTrace();
		        Log.e("*************", throwable.toString());
		        
		        String error = throwable.toString();
				
				if (error.contains("ClientNotExist")) {
					showToast(R.string.installation_app);
				} else if (error.contains("Status is a duplicate")) {
					showToast(R.string.share_duplicate);
				} else {
					showToast(R.string.share_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts to the UI thread through the held activity and skips the toast when none is held,
	 * unlike the null-name toast in share, which uses the MobSDK context.
	 */
	private void showToast(final int resId) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MessageUtil.showToastById(activity, resId);
					}
				});	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
