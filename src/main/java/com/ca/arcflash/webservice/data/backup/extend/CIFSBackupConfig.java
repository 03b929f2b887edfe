/*
 * Carries a backup plan's CIFS nodes beside the settings it inherits from BaseBackupConfig.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import java.util.List;

/**
 * A plan that backs up CIFS shares.
 */
public class CIFSBackupConfig extends BaseBackupConfig {
	/**
	 * Null until setCifsNodeList runs; the setter keeps the caller's list itself.
	 */
	private List<CIFSNode> cifsNodeList;

	public List<CIFSNode> getCifsNodeList() {
		return cifsNodeList;
	}

	public void setCifsNodeList(List<CIFSNode> cifsNodeList) {
		this.cifsNodeList = cifsNodeList;
	}
}
