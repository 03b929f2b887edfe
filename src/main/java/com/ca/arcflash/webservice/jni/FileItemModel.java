package com.ca.arcflash.webservice.jni;

/** A file of a VM. */
public class FileItemModel {
	private String fileVMDKUrl;

	public String getFileVMDKUrl() {
		return fileVMDKUrl;
	}

	public void setFileVMDKUrl(String fileVMDKUrl) {
		this.fileVMDKUrl = fileVMDKUrl;
	}
}
