package com.ca.arcflash.webservice.data.export;

/**
 * The settings of the scheduled copy of recovery points.
 */
public class ScheduledExportConfiguration {
	private String destPassword;
	private String encryptionKey;

	public String getDestPassword() {
		return destPassword;
	}

	public void setDestPasswordInternal(String destPassword) {
		this.destPassword = destPassword;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKeyInternal(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
}
