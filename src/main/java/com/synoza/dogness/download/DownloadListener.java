/*
 * Callbacks through which a Downloader reports, each tagged with the download URL.
 */
package com.synoza.dogness.download;

public interface DownloadListener {
	void onProgress(String url,int progress);
	void onFinish(String url);
	void onPause(String url);
	void onFileLength(String url,int fileSize);
	void onError(String url,int errorCode,String message);
}
