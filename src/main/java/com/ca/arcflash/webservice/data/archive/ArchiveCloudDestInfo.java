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
}
