/*
 * Pairs a VM file's path with a VMDK URL string in a bean; both are null until set, and nothing
 * keeps them consistent with each other.
 */
package com.ca.arcflash.webservice.jni;

/** A file of a VM. */
public class FileItemModel {
	private String filePath;
	private String fileVMDKUrl;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileVMDKUrl() {
		return fileVMDKUrl;
	}

	public void setFileVMDKUrl(String fileVMDKUrl) {
		this.fileVMDKUrl = fileVMDKUrl;
	}
}
