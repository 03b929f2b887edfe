/*
 * Extends ReplicationDestination with what replicating a node into EC2 needs: a server name, the
 * access and secret keys, region and zone, a proxy instance, the instance type and security group,
 * EBS volume settings, several flags and an optional web proxy. It repeats many fields of the
 * failover-side AmazonEC2 class under the same names but shares no type with it, so a value set on
 * one is not seen by the other. Every member is a plain field with a getter and setter and no
 * checks.
 */
package com.ca.arcflash.jobscript.replication;

/** Replication to Amazon EC2. */
public class AmazonEC2Storage extends ReplicationDestination {
	private String awsServerName;
	private String accessKey;
	private String secretKey;
	private String awsRegion;
	private String availibilityZone;
	private String proxyInstanceID;
	private String vmInstanceType;
	private String vmSecurityGroupID;
	private String ebsVolumeType;
	/**
	 * An int ratio that stays 0 when never set, with no bound enforced.
	 */
	private int ebsVolumeIOPSRatio;
	private boolean amazonGlobal;
	private boolean enableAssignPublicIP;
	/**
	 * Only a flag; this class does not act on it.
	 */
	private boolean forceMergeAllSessions;
	/**
	 * The four proxy fields below are stored whatever enableProxyServer says, so readers have to
	 * test the flag first.
	 */
	private boolean enableProxyServer;
	private String proxyServerName;
	/**
	 * An int port, 0 until set and never range-checked.
	 */
	private int proxyServerPort;
	private String proxyUserName;
	private String proxyPassword;

	public String getAwsServerName() {
		return awsServerName;
	}

	public void setAwsServerName(String awsServerName) {
		this.awsServerName = awsServerName;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getAwsRegion() {
		return awsRegion;
	}

	public void setAwsRegion(String awsRegion) {
		this.awsRegion = awsRegion;
	}

	public String getAvailibilityZone() {
		return availibilityZone;
	}

	public void setAvailibilityZone(String availibilityZone) {
		this.availibilityZone = availibilityZone;
	}

	public String getProxyInstanceID() {
		return proxyInstanceID;
	}

	public void setProxyInstanceID(String proxyInstanceID) {
		this.proxyInstanceID = proxyInstanceID;
	}

	public String getVmInstanceType() {
		return vmInstanceType;
	}

	public void setVmInstanceType(String vmInstanceType) {
		this.vmInstanceType = vmInstanceType;
	}

	public String getVmSecurityGroupID() {
		return vmSecurityGroupID;
	}

	public void setVmSecurityGroupID(String vmSecurityGroupID) {
		this.vmSecurityGroupID = vmSecurityGroupID;
	}

	/**
	 * Unlike AmazonEC2, the accessors here use the capital E of getEbsVolumeType and
	 * setEbsVolumeType.
	 */
	public String getEbsVolumeType() {
		return ebsVolumeType;
	}

	public void setEbsVolumeType(String ebsVolumeType) {
		this.ebsVolumeType = ebsVolumeType;
	}

	public int getEbsVolumeIOPSRatio() {
		return ebsVolumeIOPSRatio;
	}

	public void setEbsVolumeIOPSRatio(int ebsVolumeIOPSRatio) {
		this.ebsVolumeIOPSRatio = ebsVolumeIOPSRatio;
	}

	public boolean isAmazonGlobal() {
		return amazonGlobal;
	}

	public void setAmazonGlobal(boolean amazonGlobal) {
		this.amazonGlobal = amazonGlobal;
	}

	public boolean isEnableAssignPublicIP() {
		return enableAssignPublicIP;
	}

	public void setEnableAssignPublicIP(boolean enableAssignPublicIP) {
		this.enableAssignPublicIP = enableAssignPublicIP;
	}

	public boolean isForceMergeAllSessions() {
		return forceMergeAllSessions;
	}

	public void setForceMergeAllSessions(boolean forceMergeAllSessions) {
		this.forceMergeAllSessions = forceMergeAllSessions;
	}

	public boolean isEnableProxyServer() {
		return enableProxyServer;
	}

	public void setEnableProxyServer(boolean enableProxyServer) {
		this.enableProxyServer = enableProxyServer;
	}

	public String getProxyServerName() {
		return proxyServerName;
	}

	public void setProxyServerName(String proxyServerName) {
		this.proxyServerName = proxyServerName;
	}

	public int getProxyServerPort() {
		return proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
