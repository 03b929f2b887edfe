/*
 * Plugs Oracle database plans into PlanFileBackupService. Each plan is a file
 * "OracleDatabase_<guid>.xml" in the Oracle configuration folder, read as an
 * OracleDatabaseBackupConfig, and its nodes come from the plan's Oracle database node list. One
 * shared instance serves all callers.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OracleDatabaseNode;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.util.List;

/**
 * The plans that back up Oracle databases.
 */
public class OracleDatabaseBackupService extends PlanFileBackupService<OracleDatabaseBackupConfig> {
	private static final OracleDatabaseBackupService instance = new OracleDatabaseBackupService();

	public static OracleDatabaseBackupService getInstance() {
		return instance;
	}

	@Override
	protected Class<OracleDatabaseBackupConfig> getConfigType() {
		return OracleDatabaseBackupConfig.class;
	}

	@Override
	protected String getConfigFolder() {
		return ServiceContext.getInstance().getOracleDBConfigFolderPath();
	}

	@Override
	protected String getConfigFilePrefix() {
		return "OracleDatabase_";
	}

	@Override
	public List<OracleDatabaseNode> getBackupNodeList(BaseBackupConfig config) {
		// The cast requires an OracleDatabaseBackupConfig. Any other config type throws
		// ClassCastException.
		return ((OracleDatabaseBackupConfig) config).getOracleDatabaseNodeList();
	}

	/**
	 * Null when no file exists for the GUID.
	 */
	public OracleDatabaseBackupConfig getOracleDatabaseBackupConfig(String planGlobalGuid) {
		return getBaseBackupConfig(planGlobalGuid);
	}
}
