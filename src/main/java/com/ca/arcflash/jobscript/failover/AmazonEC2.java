/*
 * Extends the failover target Virtualization with what an EC2 failover needs: credentials, region
 * and zone, a proxy instance, EBS volume settings and two flags. Every member is a plain field
 * with a getter and a setter, and none is validated.
 */
package com.ca.arcflash.jobscript.failover;

/** Failover to an Amazon EC2 instance. */
public class AmazonEC2 extends Virtualization {
	private String accessKey;
	private String secretKey;
	private String awsRegion;
	private String availibilityZone;
	private String proxyInstanceID;
	private String ebsVolumeType;
	/**
	 * An int ratio that stays 0 when never set, with no bound enforced.
	 */
	private int ebsVolumeIOPSRatio;
	private boolean amazonGlobal;
	private boolean enableProxyServer;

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

	/**
	 * The getter and setter use a lowercase e after get and set. Both share that spelling, so bean
	 * introspection still pairs them as one property, but a caller looking for getEbsVolumeType
	 * will not find it.
	 */
	public String getebsVolumeType() {
		return ebsVolumeType;
	}

	public void setebsVolumeType(String ebsVolumeType) {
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

	public boolean isEnableProxyServer() {
		return enableProxyServer;
	}

	public void setEnableProxyServer(boolean enableProxyServer) {
		this.enableProxyServer = enableProxyServer;
	}
}
