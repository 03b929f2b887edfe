/*
 * Carries a backup plan's Exchange Online nodes, as Office365Node entries, beside the settings
 * inherited from BaseBackupConfig.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import java.util.List;

/**
 * A plan that backs up Exchange Online mailboxes.
 */
public class Office365BackupConfig extends BaseBackupConfig {
	/**
	 * Null until set; the setter stores the given list as is.
	 */
	private List<Office365Node> office365NodeList;

	public List<Office365Node> getOffice365NodeList() {
		return office365NodeList;
	}

	public void setOffice365NodeList(List<Office365Node> office365NodeList) {
		this.office365NodeList = office365NodeList;
	}
}
