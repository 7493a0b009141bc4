/* Stand-in for the COS upload helper over the Tencent COS SDK (a storage server), a small
 * working replacement that uploads to the backend stand-in: the sign that /pet/get_cos_sign
 * returns is the upload URL; the file's bytes are POSTed to it (Content-Type
 * application/octet-stream) with the query parameters bucket and path (the COS path). A 2xx
 * answer is success. The upload runs on a worker thread; progress and result are posted to the
 * main looper. */
package com.test.t_cos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CosUploader {
	private Context context;
	private String bucket;
	private String area;

	public void init(Context context, String bucket, String area) {
		this.context = context.getApplicationContext();
		this.bucket = bucket;
		this.area = area;
	}

	public String getBucket() {
		return bucket;
	}

	public String getArea() {
		return area;
	}

	public void upload(final String sign, final String cosPath, final String localPath,
			final IUploadTaskListener listener) {
		final COSRequest request = new COSRequest(bucket, cosPath, localPath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				COSResult result;
				boolean ok = false;
				try {
					File file = new File(localPath);
					final long max = file.length();
					String url = sign + (sign.contains("?") ? "&" : "?") + "bucket="
							+ URLEncoder.encode(String.valueOf(bucket), "UTF-8") + "&path="
							+ URLEncoder.encode(cosPath, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(max);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					long sent = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						sent += n;
					}
					in.close();
					out.close();
					final long done = sent;
					post(new Runnable() {
						@Override
						public void run() {
							listener.onProgress(request, done, max);
						}
					});
					int status = conn.getResponseCode();
					ok = status / 100 == 2;
					result = new COSResult(ok ? 0 : status, conn.getResponseMessage());
					conn.disconnect();
				} catch (Exception e) {
					result = new COSResult(-1, String.valueOf(e));
				}
				final COSResult r = result;
				final boolean success = ok;
				post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onSuccess(request, r);
						} else {
							listener.onFailed(request, r);
						}
					}
				});
			}
		}).start();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
