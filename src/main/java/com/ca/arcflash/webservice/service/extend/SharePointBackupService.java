package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.util.List;

/**
 * The plans that back up SharePoint Online sites.
 */
public class SharePointBackupService extends PlanFileBackupService<SharePointBackupConfig> {
	/**
	 * One shared instance. Its plans are "SharePoint_<guid>.xml" files in the SharePoint
	 * configuration folder, read as SharePointBackupConfig.
	 */
	private static final SharePointBackupService instance = new SharePointBackupService();

	public static SharePointBackupService getInstance() {
		return instance;
	}

	@Override
	protected Class<SharePointBackupConfig> getConfigType() {
		return SharePointBackupConfig.class;
	}

	@Override
	protected String getConfigFolder() {
		return ServiceContext.getInstance().getSharePointConfigFolderPath();
	}

	@Override
	protected String getConfigFilePrefix() {
		return "SharePoint_";
	}

	@Override
	public List<SharePointNode> getBackupNodeList(BaseBackupConfig config) {
		// The cast requires a SharePointBackupConfig. Any other config type throws
		// ClassCastException.
		return ((SharePointBackupConfig) config).getSharePointNodeList();
	}

	/**
	 * Null when no file exists for the GUID.
	 */
	public SharePointBackupConfig getSharePointBackupConfig(String planGlobalGuid) {
		return getBaseBackupConfig(planGlobalGuid);
	}
}
