/*
 * Supplies the Exchange Online details to PlanFileBackupService: the plan class, the Office365
 * configuration folder, the file prefix and the mailbox node list.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.Office365BackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.Office365Node;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.util.List;

/**
 * The plans that back up Exchange Online mailboxes.
 */
public class Office365BackupService extends PlanFileBackupService<Office365BackupConfig> {
	private static final Office365BackupService instance = new Office365BackupService();

	public static Office365BackupService getInstance() {
		return instance;
	}

	@Override
	protected Class<Office365BackupConfig> getConfigType() {
		return Office365BackupConfig.class;
	}

	@Override
	protected String getConfigFolder() {
		return ServiceContext.getInstance().getOffice365ConfigFolderPath();
	}

	@Override
	protected String getConfigFilePrefix() {
		// getAllPlanGlobalGuids strips this prefix and ".xml", so Office365_abc.xml yields the
		// GUID abc.
		return "Office365_";
	}

	@Override
	public List<Office365Node> getBackupNodeList(BaseBackupConfig config) {
		// A config of another plan type fails with a ClassCastException.
		return ((Office365BackupConfig) config).getOffice365NodeList();
	}

	public Office365BackupConfig getOffice365BackupConfig(String planGlobalGuid) {
		// Returns null when the plan is unknown, as the base lookup does.
		return getBaseBackupConfig(planGlobalGuid);
	}
}
