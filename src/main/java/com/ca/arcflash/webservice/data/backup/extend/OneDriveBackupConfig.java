/*
 * Carries a backup plan's OneDrive nodes beside the settings inherited from BaseBackupConfig; the
 * list stays null until set.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import java.util.List;

public class OneDriveBackupConfig extends BaseBackupConfig {
	private List<OneDriveNode> oneDriveNodeList;

	public List<OneDriveNode> getOneDriveNodeList() {
		return oneDriveNodeList;
	}

	public void setOneDriveNodeList(List<OneDriveNode> oneDriveNodeList) {
		this.oneDriveNodeList = oneDriveNodeList;
	}
}
