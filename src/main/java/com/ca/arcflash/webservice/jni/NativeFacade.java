package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;

/**
 * The agent's calls into the native backup engine.
 */
public interface NativeFacade {

	/**
	 * Adds an entry to the activity log. level: 0 information, 1 warning, 2 error. The five
	 * message parameters hold the message text and its extra fields.
	 */
	void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5);

	/** Standby (virtual conversion) work of the engine: passwords, uploads, injection, iSCSI. */
	String EncryptDNSPassword(String password);

	String getProxyIqn(long jobID, String nodeUUID, int jobType);

	long startVsbToNutanix(String afGuid, int jobType, long jobID, String jobUUID, String paramPath);

	long DeleteSessionBitmap(String backupDestination, String sessionName);

	long DoRVCMInjectServiceForNutanix(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath,
			String serviceBinFolder, boolean isX86, String helperScript);

	String[] discoverIscsiTarget(String clusterDataIp, String volumeIqn, int diskCount, long jobID, String nodeUUID, int jobType);

	long doFailoverForNutanix(String afGuid, int jobType, int jobID, String jobUUID, String paramPath);

	/** The text encrypted by the engine's machine key, or null for null. */
	String encrypt(String text);

	/** The text that encrypt gave the encrypted form of, or null for null. */
	String decrypt(String encrypted);
}
