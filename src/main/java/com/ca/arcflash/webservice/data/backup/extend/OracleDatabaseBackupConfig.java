/*
 * Carries a backup plan's Oracle database nodes beside the settings inherited from
 * BaseBackupConfig.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import java.util.List;

public class OracleDatabaseBackupConfig extends BaseBackupConfig {
	/**
	 * Null until setOracleDatabaseNodeList runs; the setter keeps the given list itself.
	 */
	private List<OracleDatabaseNode> oracleDatabaseNodeList;

	public List<OracleDatabaseNode> getOracleDatabaseNodeList() {
		return oracleDatabaseNodeList;
	}

	public void setOracleDatabaseNodeList(List<OracleDatabaseNode> oracleDatabaseNodeList) {
		this.oracleDatabaseNodeList = oracleDatabaseNodeList;
	}
}
