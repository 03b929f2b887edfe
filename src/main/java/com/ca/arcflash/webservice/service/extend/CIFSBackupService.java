/*
 * Supplies the CIFS details to PlanFileBackupService: the plan class, the CIFS configuration
 * folder, the "CIFS_" file prefix and the node list. A plan with GUID g is therefore kept as
 * CIFS_g.xml.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.CIFSBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.CIFSNode;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.util.List;

/**
 * The plans that back up CIFS shares.
 */
public class CIFSBackupService extends PlanFileBackupService<CIFSBackupConfig> {
	private static final CIFSBackupService instance = new CIFSBackupService();

	public static CIFSBackupService getInstance() {
		return instance;
	}

	@Override
	protected Class<CIFSBackupConfig> getConfigType() {
		return CIFSBackupConfig.class;
	}

	@Override
	protected String getConfigFolder() {
		return ServiceContext.getInstance().getCIFSConfigFolderPath();
	}

	@Override
	protected String getConfigFilePrefix() {
		return "CIFS_";
	}

	@Override
	public List<CIFSNode> getBackupNodeList(BaseBackupConfig config) {
		// A config of any other plan type fails with a ClassCastException.
		return ((CIFSBackupConfig) config).getCifsNodeList();
	}

	public CIFSBackupConfig getCIFSBackupConfig(String planGlobalGuid) {
		return getBaseBackupConfig(planGlobalGuid);
	}

	/** The node's share path; null for a node of no plan. */
	public String getFullNodeNameByNodeUUID(String nodeUUID) {
		CIFSBackupConfig config = getBaseBackupConfigByNodeUUID(nodeUUID);
		// Reads the first node of the plan as narrowed to this node, so that plan must keep at
		// least one node.
		return config == null ? null : config.getCifsNodeList().get(0).getPath();
	}
}
