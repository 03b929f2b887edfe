package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A CIFS share of a plan: its path (\\host\share\folder).
 */
public class CIFSNode extends ExtendBackupNode {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
