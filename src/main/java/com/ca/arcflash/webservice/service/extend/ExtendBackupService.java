package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.service.AbstractBackupService;

/**
 * What the backup services of the Microsoft 365, Oracle and CIFS plans have in common.
 */
public abstract class ExtendBackupService extends AbstractBackupService {

	/** One running backup of a node of a plan. */
	public static String generateJobIdentity(String planGlobalGuid, String nodeUUID, long jobID) {
		return planGlobalGuid + "_" + nodeUUID + "_" + jobID;
	}
}
