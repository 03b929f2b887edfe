/*
 * Carries a backup plan's SharePoint nodes beside the settings inherited from BaseBackupConfig;
 * the list is null until set.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import java.util.List;

public class SharePointBackupConfig extends BaseBackupConfig {
	private List<SharePointNode> sharePointNodeList;

	public List<SharePointNode> getSharePointNodeList() {
		return sharePointNodeList;
	}

	public void setSharePointNodeList(List<SharePointNode> sharePointNodeList) {
		this.sharePointNodeList = sharePointNodeList;
	}
}
