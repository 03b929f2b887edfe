package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.jni.model.JJobScript;

import java.util.Date;

/**
 * Turns a node's backup settings into the engine's job script.
 */
public class BackupJobConverter {
	private static final int ONEDRIVE_BACKUP_JOB_TYPE = 98;

	/** Backs up into the recovery point server's data store when a policy is given, else to the plan's destination. */
	public JJobScript convert(OneDriveBackupConfig config, int backupType, int periodRetentionFlag, RpsPolicy4D2D rpsPolicy,
			Date actualScheduleTime) {
		OneDriveNode node = config.getOneDriveNodeList().get(0);
		JJobScript script = new JJobScript();
		script.setUsJobType(ONEDRIVE_BACKUP_JOB_TYPE);
		script.setUsJobMethod(backupType);
		script.setVmInstanceUUID(node.getNodeUUID());
		script.setPwszNodeName(node.getNodeName());
		script.setPwszPlanGUID(config.getPlanGuid());
		script.setDestinationPath(rpsPolicy != null ? rpsPolicy.getDataStoreSharedPath() : config.getDestination());
		script.setPwszDestUserName(config.getUserName());
		script.setPwszDestPassword(config.getPassword());
		script.setPeriodRetentionFlag(periodRetentionFlag);
		script.setActualScheduleTime(actualScheduleTime == null ? 0 : actualScheduleTime.getTime());
		return script;
	}
}
