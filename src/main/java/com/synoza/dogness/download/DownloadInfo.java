/*
 * Holds one download's URL, destination and server metadata, and derives the final and temporary
 * file paths from dirPath and fileName.
 */
package com.synoza.dogness.download;

import java.io.File;

public class DownloadInfo {
	private String url;
	private String dirPath;
	private String fileName;
	private String filePath;
	private String remark;
	private long fileLength; // 文件长度
	private long lastModified; // 最后修改时间
	/**
	 * Appended to the final path to name the partial file; for example, dirPath "dl" and fileName
	 * "a.apk" give "dl/a.apk" and "dl/a.apk.cxdown" where File.separator is "/".
	 */
	public final String TEMP_SUFFIX = ".cxdown";

	public String getTempFilePath() {
		return this.getFilePath() + this.TEMP_SUFFIX;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String urlStr) {
		this.url = urlStr;
	}
	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirStr) {
		this.dirPath = dirStr;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileNameStr) {
		this.fileName = fileNameStr;
	}
	public String getFilePath() {

		// Recomputed on each call, adding a separator only when dirPath lacks one, so "dl/" and
		// "dl" give the same path; dirPath must be non-null.
		return dirPath.endsWith(File.separator) ? dirPath + fileName : dirPath + File.separator + fileName;
	}
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModifyTime) {
		this.lastModified = lastModifyTime;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fl) {
		this.fileLength = fl;
	}


}
