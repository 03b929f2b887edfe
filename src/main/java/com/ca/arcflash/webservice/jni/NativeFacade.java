package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.service.jni.model.JActivityLogResult;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;

import java.util.List;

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

	/** 0 when the user's password is right, else the logon error. */
	int validateUser(String userName, String password, String domain);

	String encrypt(String plainText);

	/** null when the text was not encrypted by this machine. */
	String decrypt(String encryptedText);

	/** The backup sessions of the destination, newest first; null when there is no such destination. */
	JBackupInfo[] getRecentBackups(String destination);

	/** Entries at or above the level (0 information, 1 warning, 2 error), newest first. */
	JActivityLogResult getActivityLogs(int logLevel, int start, int count);

	JActivityLogResult getJobActivityLogs(long jobNo, int start, int count);

	/** null when no job runs. */
	JJobMonitor getJobMonitor();

	int startRemoteDeploy(String serverName, String userName, String password, int port, String installDirectory,
			String vmName, String blockSize, String[] licenseFlags);

	/** 0 when the password was sealed into the TPM, 1 when the machine has none. */
	long setTPMIfNeeded(String password);

	/** null when the login is wrong. */
	List<String> getSQLDBDetails(String userName, String password, String instance, String recoveryMode, long tickRecoveryDateTime);

	/** null when the login is wrong. */
	List<String> getSQLPITDBTransactionDetails(String userName, String password, String instance, String markName,
			long begLogTime, long endLogTime);

	/** 1 in an availability group, 0 not, -1 when the login is wrong. */
	int isSQLDBinAvailabilityGroup(String userName, String password);

	/** -1 when there is no such volume. */
	long getVolumeSize(String volume);

	/** encrypt under the engine's name for stored passwords. */
	String EncryptDNSPassword(String plainText);

	/** decrypt under the engine's name for stored passwords. */
	String DecryptDNSPassword(String encryptedText);

	/** Standby (virtual conversion) work of the engine: uploads, injection, iSCSI. */
	String getProxyIqn(long jobID, String nodeUUID, int jobType);

	long startVsbToNutanix(String afGuid, int jobType, long jobID, String jobUUID, String paramPath);

	long DeleteSessionBitmap(String backupDestination, String sessionName);

	long DoRVCMInjectServiceForNutanix(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath,
			String serviceBinFolder, boolean isX86, String helperScript);

	String[] discoverIscsiTarget(String clusterDataIp, String volumeIqn, int diskCount, long jobID, String nodeUUID, int jobType);

	long doFailoverForNutanix(String afGuid, int jobType, int jobID, String jobUUID, String paramPath);

	/** Cloud standby work of the engine. */
	long getJobID();

	long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath, boolean isD2DFiles);

	long DoCloudDriverInjection(com.ca.ha.webservice.jni.CloudDriverInjectionRequest request);

	long DetectAndRemoveObsolteBitmap(String backupDestination, String lastSession, String endSession);

	/** Releases the change tracking of the sessions locked under the handle; the session lock stays. */
	long HAUnlockCTF2(long handle);
}
