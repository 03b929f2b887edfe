package com.ca.arcflash.webservice.data.archive;

/**
 * A cloud destination of the archive.
 */
public class ArchiveCloudDestInfo {
	private String cloudCertificatePassword;
	private String cloudProxyPassword;
	private String cloudVendorPassword;

	public String getcloudCertificatePassword() {
		return cloudCertificatePassword;
	}

	public void setCloudCertificatePasswordInternal(String cloudCertificatePassword) {
		this.cloudCertificatePassword = cloudCertificatePassword;
	}

	public String getcloudProxyPassword() {
		return cloudProxyPassword;
	}

	public void setCloudProxyPasswordInternal(String cloudProxyPassword) {
		this.cloudProxyPassword = cloudProxyPassword;
	}

	public String getcloudVendorPassword() {
		return cloudVendorPassword;
	}

	public void setCloudVendorPasswordInternal(String cloudVendorPassword) {
		this.cloudVendorPassword = cloudVendorPassword;
	}

	// name, vendor (0 and 5 Amazon S3 kinds, others Azure), account, prefix of the copy buckets
	private String cloudBucketName;
	private long cloudVendorType;
	private String cloudVendorUserName;
	private String bucketPrefix;
	private String encodedCloudBucketName;

	public String getcloudBucketName() {
		return cloudBucketName;
	}

	public void setcloudBucketName(String cloudBucketName) {
		this.cloudBucketName = cloudBucketName;
	}

	public long getcloudVendorType() {
		return cloudVendorType;
	}

	public void setcloudVendorType(long cloudVendorType) {
		this.cloudVendorType = cloudVendorType;
	}

	public String getcloudVendorUserName() {
		return cloudVendorUserName;
	}

	public void setcloudVendorUserName(String cloudVendorUserName) {
		this.cloudVendorUserName = cloudVendorUserName;
	}

	public String getBucketPrefix() {
		return bucketPrefix;
	}

	public void setBucketPrefix(String bucketPrefix) {
		this.bucketPrefix = bucketPrefix;
	}

	public String getEncodedCloudBucketName() {
		return encodedCloudBucketName;
	}

	public void setEncodedCloudBucketName(String encodedCloudBucketName) {
		this.encodedCloudBucketName = encodedCloudBucketName;
	}
}
