/*
 * Captures the Baidu map as a bitmap, uploads it as a JPEG to Tencent COS, then hands the uploaded
 * image's URL to ShareManager for sharing. capture starts the chain: the snapshot callback calls
 * uploadScreenshot, which fetches a COS signature through SystemBiz, then startUpload runs
 * saveAndUpload on a new thread, and a successful upload posts shareImage to the UI thread. The
 * static activity and the screenshot field carry state between these asynchronous steps, so
 * capture must run first. Failures along the way end in the share_fail toast through showFailure.
 */
package com.synoza.dogness.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.baidu.mapapi.map.BaiduMap;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.TrackActivity;
import com.synoza.dogness.api.SystemBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.CosInforDTO;
import com.synoza.dogness.util.StoragePaths;
import com.synoza.dogness.util2.BitmapUtils;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.test.t_cos.CosUploader;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.util.HashMap;
import java.util.Map;

public class ScreenshotShare {

	/**
	 * Static, so it is shared by every instance and replaced by each capture call; showToast and
	 * the upload steps all read it.
	 */
	private static TrackActivity activity;
	private static ScreenshotShare instance = null;

	private Bitmap screenshot = null;

	/**
	 * Lazily created with no synchronization; later calls return the same object.
	 */
	public static ScreenshotShare getInstance() {
		
		if (instance == null) {
			instance = new ScreenshotShare();
		}

		return instance;
	}
	
	/**
	 * Posts to the UI thread because callers include the upload worker thread; does nothing until
	 * capture has set an activity. setupStatusBar runs before each toast.
	 */
	private void showToast(final int resId) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.setupStatusBar();
						MessageUtil.showToastById(activity, resId);
					}
				});	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showFailure() {
		showToast(R.string.share_fail);
	}

	public void capture(BaiduMap baiduMap, TrackActivity activity) {

		ScreenshotShare.activity = activity;
		
		// Cleared so a bitmap from an earlier run cannot be uploaded or shared if this snapshot
		// fails.
		screenshot = null;
		
		// The callback arrives asynchronously; a null bitmap means no snapshot, so nothing is
		// uploaded.
		baiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				try {
					if (bitmap == null) {
						showFailure();
					} else {
						screenshot = bitmap;
						uploadScreenshot();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					showFailure();
				}
			}
		});
	}
	
	private void uploadScreenshot() {
		
		try {
			// The server's signature response is what startUpload needs; onStart is intentionally
			// a no-op.
			SystemBiz.getInstance().getCosSign(activity, new ResultCallback() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onSuccess(Object result) {
					startUpload((CosInforDTO)result);
				}
				
				@Override
				public void onError(int resultCode) {
					showFailure();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			
			showFailure();
		}
	}
	
	/**
	 * A null DTO falls through to showFailure. Otherwise the save and upload run on a new thread
	 * and the return skips the failure toast; if starting the thread throws, the catch also falls
	 * through to it.
	 */
	private void startUpload(final CosInforDTO cosInforDTO) {
		
		if (cosInforDTO != null) {
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						saveAndUpload(cosInforDTO);
					}

				}).start();
				
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		showFailure();
	}
	
	private void saveAndUpload(final CosInforDTO cos) {
		
		try {
			if (screenshot == null) {
				showFailure();
			} else {
				// An empty alias falls back to "comm" so the file name always has a prefix.
				String userAlias = UserService.getInstance().getAlias(activity);
				if (TextUtils.isEmpty(userAlias)) {
					userAlias = "comm";
				}
				long currentTime = System.currentTimeMillis();
				// For example, alias "u1" and currentTime 1234 give "u1_1234.jpg".
				String fileName = userAlias + "_" + currentTime + ".jpg";
				String jpgPath = StoragePaths.getSnapshotDir() + "/" + fileName;
				BitmapUtils.saveBitmap(screenshot, jpgPath);
				
				// Uses the same currentTime as the file name, so the remote day folder and the
				// name come from one instant.
				String todayDir = DateUtil.formatDate("yyyy-MM-dd", currentTime);
				final String cosPath = "/share/" + todayDir + "/" + fileName;

				final CosUploader cosBizService = new CosUploader();
				// The bucket and area come from the signature response, and the same response's
				// sign authorises the upload below.
				cosBizService.init(activity, cos.getBucket(), cos.getArea());
				
				cosBizService.upload(cos.getSign(), cosPath, jpgPath, 
						new IUploadTaskListener() {

					@Override
					public void onProgress(COSRequest request, long progress, long max) {
						// For example, 512 of 2048 bytes gives 100.0 * 512 / 2048 = 25, logged as
						// 25%.
						long currentProgress = (long) (100.0 * progress / max);
						Log.w("******** cos",
								"progress =" + currentProgress + "%");
					}

					@Override
					public void onSuccess(COSRequest request, COSResult result) {
						// The public URL is built from the uploader's bucket and area plus the
						// same cosPath passed to upload.
						final String picUrl = "http://" + cosBizService.getBucket() + "-YOUR_COS_APP_ID.cos" + cosBizService.getArea() + ".myqcloud.com" + cosPath;
						
						Log.e("******* cos", picUrl);
						
						// shareImage is posted to the UI thread since it touches the activity's
						// status bar and starts the share.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shareImage(picUrl);
							}
						});
					}

					@Override
					public void onFailed(COSRequest request, COSResult result) {
						Log.w("******* cos",
								"上传出错： ret =" + result.code + "; msg =" + result.msg);
						
						showFailure();
					}

					@Override
					public void onCancel(COSRequest request, COSResult result) {
						Log.w("******* cos",
								"上传取消： ret =" + result.code + "; msg =" + result.msg);
						showFailure();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			showFailure();
		}
	}
	
	/**
	 * The screenshot is only a guard here; the share itself uses the uploaded URL. ShareManager
	 * must already hold a platform name, or share shows share_fail instead.
	 */
	private void shareImage(String picUrl) {
		
		try {
			if (screenshot != null && activity != null) {
				Map<String, String> pic = new HashMap<>();
				pic.put("track_img", picUrl);
				
				// The URL goes into ShareConfig both as an extra under "track_img" and as the
				// image URL; passing true to share makes ShareManager send that URL rather than
				// image data.
				ShareConfig.getInstance(activity).setExtras(pic);
				ShareConfig.getInstance(activity).setImageUrl(picUrl);
				
				ShareManager.getInstance(activity).share(new ShareCallback(), true);
				activity.setupStatusBar();
			} else {
				showFailure();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			showFailure();
		}
	}
	
	/**
	 * Maps ShareSDK outcomes to toasts; onError picks by substring of the error text:
	 * "ClientNotExist" gives the install-app message, "Status is a duplicate" the duplicate
	 * message, anything else share_fail.
	 */
	private class ShareCallback implements PlatformActionListener {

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
}
