// Stand-in for the cloud client library: names a storage object: bucket or container, prefix and name.
package com.arcserve.cloud.request;

public class CloudObjectRequest {
	private String bucketName, container, objectPrefix, fileName, remoteName;

	public String getBucketName() { return bucketName; }
	public void setBucketName(String bucketName) { this.bucketName = bucketName; }
	public String getContainer() { return container; }
	public void setContainer(String container) { this.container = container; }
	public String getObjectPrefix() { return objectPrefix; }
	public void setObjectPrefix(String objectPrefix) { this.objectPrefix = objectPrefix; }
	/** The local file to upload. */
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getRemoteName() { return remoteName; }
	public void setRemoteName(String remoteName) { this.remoteName = remoteName; }
}
