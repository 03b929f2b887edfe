/*
 * Holds the connection settings of a cloud archive destination: vendor type and account, bucket,
 * region and prefix, an optional proxy, object-lock retention and three passwords. Each password
 * has a setter whose name ends in Internal. The vendor and proxy passwords also have a second
 * setter that writes the same field, so whichever setter is called last decides the value.
 * Accessor names mix getcloud and getCloud spellings as they stand.
 */
package com.ca.arcflash.webservice.data.archive;

/**
 * A cloud destination of the archive.
 */
public class ArchiveCloudDestInfo {
	/**
	 * Written only through setCloudCertificatePasswordInternal. Unlike the other two passwords, it
	 * has no second setter.
	 */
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
	/**
	 * Vendor type and sub-type are numeric codes whose meaning is not given here, and both default
	 * to 0.
	 */
	private long cloudVendorType;
	private long cloudSubVendorType;
	private String cloudVendorName;
	private String cloudVendorURL;
	private String cloudVendorUserName;
	/**
	 * A long flag whose values are not defined in this class. Under JavaBeans naming its getter
	 * maps to the property RRSFlag, because the first two letters are capitals.
	 */
	private long RRSFlag;
	/**
	 * The plain and encoded bucket names are separate fields, and setting one leaves the other
	 * unchanged, so callers must keep them in step.
	 */
	private String cloudBucketName;
	private String encodedCloudBucketName;
	private String cloudBucketRegionName;
	/**
	 * cloudUseProxy and cloudProxyRequireAuth are independent booleans. The proxy server, port and
	 * user fields are stored whatever the two flags say.
	 */
	private boolean cloudUseProxy;
	private boolean cloudProxyRequireAuth;
	private String cloudProxyServerName;
	/**
	 * Kept as a long with no range check, so a port outside 0 to 65535 is stored as given.
	 */
	private long cloudProxyPort;
	private String cloudProxyUserName;
	/**
	 * objLock, retentionMode, retPeriod and retUnit are stored independently, so a retention
	 * period is kept even when objLock is false.
	 */
	private boolean objLock;
	private long retentionMode;
	private long retPeriod;
	private long retUnit;
	private long vendorId;

	public long getcloudVendorType() {
		return cloudVendorType;
	}

	public void setcloudVendorType(long cloudVendorType) {
		this.cloudVendorType = cloudVendorType;
	}

	public long getCloudSubVendorType() {
		return cloudSubVendorType;
	}

	public void setCloudSubVendorType(long cloudSubVendorType) {
		this.cloudSubVendorType = cloudSubVendorType;
	}

	public String getCloudVendorName() {
		return cloudVendorName;
	}

	public void setCloudVendorName(String cloudVendorName) {
		this.cloudVendorName = cloudVendorName;
	}

	public String getcloudVendorURL() {
		return cloudVendorURL;
	}

	public void setcloudVendorURL(String cloudVendorURL) {
		this.cloudVendorURL = cloudVendorURL;
	}

	public String getcloudVendorUserName() {
		return cloudVendorUserName;
	}

	public void setcloudVendorUserName(String cloudVendorUserName) {
		this.cloudVendorUserName = cloudVendorUserName;
	}

	/**
	 * Writes the same field as setCloudVendorPasswordInternal, so the later of the two calls wins.
	 */
	public void setcloudVendorPassword(String cloudVendorPassword) {
		this.cloudVendorPassword = cloudVendorPassword;
	}

	public long getRRSFlag() {
		return RRSFlag;
	}

	public void setRRSFlag(long RRSFlag) {
		this.RRSFlag = RRSFlag;
	}

	public String getcloudBucketName() {
		return cloudBucketName;
	}

	public void setcloudBucketName(String cloudBucketName) {
		this.cloudBucketName = cloudBucketName;
	}

	public String getEncodedCloudBucketName() {
		return encodedCloudBucketName;
	}

	public void setEncodedCloudBucketName(String encodedCloudBucketName) {
		this.encodedCloudBucketName = encodedCloudBucketName;
	}

	public String getcloudBucketRegionName() {
		return cloudBucketRegionName;
	}

	public void setcloudBucketRegionName(String cloudBucketRegionName) {
		this.cloudBucketRegionName = cloudBucketRegionName;
	}

	public boolean iscloudUseProxy() {
		return cloudUseProxy;
	}

	public void setcloudUseProxy(boolean cloudUseProxy) {
		this.cloudUseProxy = cloudUseProxy;
	}

	public boolean iscloudProxyRequireAuth() {
		return cloudProxyRequireAuth;
	}

	public void setcloudProxyRequireAuth(boolean cloudProxyRequireAuth) {
		this.cloudProxyRequireAuth = cloudProxyRequireAuth;
	}

	public String getcloudProxyServerName() {
		return cloudProxyServerName;
	}

	public void setcloudProxyServerName(String cloudProxyServerName) {
		this.cloudProxyServerName = cloudProxyServerName;
	}

	public long getcloudProxyPort() {
		return cloudProxyPort;
	}

	public void setcloudProxyPort(long cloudProxyPort) {
		this.cloudProxyPort = cloudProxyPort;
	}

	public String getcloudProxyUserName() {
		return cloudProxyUserName;
	}

	public void setcloudProxyUserName(String cloudProxyUserName) {
		this.cloudProxyUserName = cloudProxyUserName;
	}

	/**
	 * Writes the same field as setCloudProxyPasswordInternal, so the later of the two calls wins.
	 */
	public void setcloudProxyPassword(String cloudProxyPassword) {
		this.cloudProxyPassword = cloudProxyPassword;
	}

	public boolean isObjLock() {
		return objLock;
	}

	public void setObjLock(boolean objLock) {
		this.objLock = objLock;
	}

	public long getRetentionMode() {
		return retentionMode;
	}

	public void setRetentionMode(long retentionMode) {
		this.retentionMode = retentionMode;
	}

	public long getRetPeriod() {
		return retPeriod;
	}

	public void setRetPeriod(long retPeriod) {
		this.retPeriod = retPeriod;
	}

	public long getRetUnit() {
		return retUnit;
	}

	public void setRetUnit(long retUnit) {
		this.retUnit = retUnit;
	}

	public long getVendorId() {
		return vendorId;
	}

	public void setVendorId(long vendorId) {
		this.vendorId = vendorId;
	}
	/**
	 * A string kept apart from the bucket name. It is null by default.
	 */
	private String bucketPrefix;

	public String getBucketPrefix() {
		return bucketPrefix;
	}

	public void setBucketPrefix(String bucketPrefix) {
		this.bucketPrefix = bucketPrefix;
	}
}
