/*
 * Describes a driver file in cloud storage by its name, MD5 checksum and last-modified value.
 */
package com.ca.arcflash.ha.model;

/** A driver file kept in cloud storage and its checksum. */
public class CloudDriverFileInfo {
	private String fileName;
	private String md5;
	private String lastModified;

	/**
	 * Copies the checksum and the last-modified value from another entry but keeps this entry's
	 * file name. This refreshes a known file from a newer listing. A null info throws.
	 */
	public void update(CloudDriverFileInfo info) {
		md5 = info.md5;
		lastModified = info.lastModified;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
