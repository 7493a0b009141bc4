/* Stand-in for the Tencent COS SDK's request: the bucket, the path in it and the local file. */
package com.tencent.cos.model;

public class COSRequest {
	private final String bucket;
	private final String cosPath;
	private final String srcPath;

	public COSRequest(String bucket, String cosPath, String srcPath) {
		this.bucket = bucket;
		this.cosPath = cosPath;
		this.srcPath = srcPath;
	}

	public String getBucket() {
		return bucket;
	}

	public String getCosPath() {
		return cosPath;
	}

	public String getSrcPath() {
		return srcPath;
	}
}
