package com.ca.arcflash.service.zip;

import java.util.List;

/**
 * Files under realBasePath (names relative to it; "//" for all of it) that go into the archive
 * under the folder virtualBasePath.
 */
public class ZipEntryMapper {
	private List<String> fileList;
	private String realBasePath;
	private String virtualBasePath;

	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public String getRealBasePath() {
		return realBasePath;
	}

	public void setRealBasePath(String realBasePath) {
		this.realBasePath = realBasePath;
	}

	public String getVirtualBasePath() {
		return virtualBasePath;
	}

	public void setVirtualBasePath(String virtualBasePath) {
		this.virtualBasePath = virtualBasePath;
	}
}
