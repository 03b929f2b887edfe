package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.service.jni.model.JActLogDetails;
import com.ca.arcflash.service.jni.model.JActivityLogResult;
import com.ca.arcflash.service.jni.model.JRestorePointResult;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JOneDriveItem;
import com.ca.arcflash.webservice.jni.model.JOracleDatabaseItem;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.ha.webservice.jni.CloudDriverInjectionRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

	/** Returns the disk signature of the mounted volume, or a negative value on failure. */
	long mountRecoveryPointVolume(String dest, String subPath, String volGUID, String mountPath, boolean writable);

	/** The disk signature of the session's volume mounted at mountPath, 0 if none is. */
	long getMountedDiskSignature(String dest, String subPath, String mountPath);

	int dismountRecoveryPointVolume(String mountPath, long diskSignature);

	/** Restores the items (paths in the session) into destination; monitor gets the job's end. */
	int runRestoreJob(long jobID, String sessionPath, String[] items, String destination, JJobMonitor monitor);

	/** The node's recovery points at a destination between two times, newest first; type and status -1 match any. */
	JBackupInfo[] getRecentBackupsByServerTime(String destination, String domain, String userName, String password,
			int backupType, int backupStatus, Date beginDate, Date endDate, String nodeUUID) throws Exception;

	JBackupInfoSummary GetBackupInfoSummary(String destination, String domain, String userName, String password,
			boolean detail, String nodeUUID) throws Exception;

	LicInfo getLicInfo();

	List<JOneDriveItem> getOneDriveChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JOneDriveItem parent) throws Exception;

	JOneDriveItem getOneDriveRootSite(String url, String user, String password) throws ServiceException;

	List<JOneDriveItem> getOneDriveChildren(JOneDriveItem parent) throws ServiceException;

	void cleanOneDriveCache(String url);

	List<JSharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JSharePointItem parent) throws Exception;

	List<JSharePointItem> getSpMultiSiteRoots(String user, String password, String siteType) throws ServiceException;

	List<JSharePointItem> getValidBsRootSitesByPaging(String user, String password, List<JSharePointItem> allSites,
			int lastProcessedIndex, int pageSize) throws ServiceException;

	List<JSharePointItem> getValidMfaRootSitesByPaging(String userName, String applicationId, String certificate,
			String certificatePassword, List<JSharePointItem> allSites, int lastProcessedIndex, int pageSize) throws ServiceException;

	List<JSharePointItem> getSpMultiSiteRootsByMfa(String user, String siteType, String applicationId, String certificate,
			String certificatePassword, String logonUser, String logonPassword, String logonDomain) throws ServiceException;

	/** Admin consent: returns when the tenant admits the application for the admin user with the certificate, else throws the denial. */
	void provideAdminConsent(String applicationId, String userName, String certificateThumbprint, String certificatePassword) throws ServiceException;

	JSharePointItem getSharePointRootSiteByMFAClient(String url, String user, String clientId, String clientSecret) throws ServiceException;

	List<JSharePointItem> getSharePointChildren(JSharePointItem parent) throws ServiceException;

	void cleanSharePointCache(String url);

	List<JOracleDatabaseItem> getOracleDBChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JOracleDatabaseItem item) throws Exception;

	List<JOracleDatabaseItem> getOracleDBChildren(JOracleDatabaseItem item) throws ServiceException;

	void cleanOracleDBCache(String name);

	/** "OK" followed by SID:descriptor for each database of the host's listener, comma separated. */
	String getOracleDatabaseList(String host, String userName, String password, boolean linux, int sshPort,
			boolean sshKeyAuth, ArrayList<String> tokenization) throws Exception;

	void validateOracleNodeCredentials(String host, String userName, String password, String rootUserName,
			String rootPassword, boolean linux, int sshPort, boolean sshKeyAuth, ArrayList<String> tokenization) throws ServiceException;

	void validatePath(String userName, String password, String path, String host, String rootUserName, int linux,
			boolean existPath, int sshPort, boolean sshKeyAuth, ArrayList<String> tokenization) throws ServiceException;

	long getNextJobID();

	void addJobHistory(JJobHistory history);

	/** The progress of a job the engine runs or ran, or null. */
	JJobMonitor getJobMonitor(long jobID);

	/** Starts a backup job; 0 when it started. */
	long backup(JJobScript jobScript);

	/** Sets the throttle of the node's running jobs; returns how many jobs it changed. */
	int updateThrottling4AllJobs(String nodeUUID, long throttling);

	/** Standby (virtual conversion) work of the engine: passwords, uploads, injection, iSCSI. */
	String EncryptDNSPassword(String password);

	String getProxyIqn(long jobID, String nodeUUID, int jobType);

	long startVsbToNutanix(String afGuid, int jobType, long jobID, String jobUUID, String paramPath);

	long DeleteSessionBitmap(String backupDestination, String sessionName);

	long DoRVCMInjectServiceForNutanix(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath,
			String serviceBinFolder, boolean isX86, String helperScript);

	String[] discoverIscsiTarget(String clusterDataIp, String volumeIqn, int diskCount, long jobID, String nodeUUID, int jobType);

	long doFailoverForNutanix(String afGuid, int jobType, int jobID, String jobUUID, String paramPath);

	/** decrypt under the engine's name for stored passwords. */
	String DecryptDNSPassword(String encryptedText);

	/** Cloud standby work of the engine. */
	long getJobID();

	long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath, boolean isD2DFiles);

	long DoCloudDriverInjection(CloudDriverInjectionRequest request);

	long DetectAndRemoveObsolteBitmap(String backupDestination, String lastSession, String endSession);

	/** Releases the change tracking of the sessions locked under the handle; the session lock stays. */
	long HAUnlockCTF2(long handle);

	/** Checks the account against the copy destination. */
	void validateDestUser(String destination, String domain, String userName, String password) throws ServiceException;

	/** Makes the copy destination ready for the account. */
	void initCopyDestination(String destination, String domain, String userName, String password) throws ServiceException;

	/** Counts a good backup of the node for "copy after N backups"; 0 when counted. */
	long addSucceedBackupNumExtend(String nodeUUID, int nodeType);

	/** True once the node had interval good backups since its last copy; the count then starts again. */
	boolean checkScheduledExportIntervalExtend(int interval, String nodeUUID, int nodeType);

	void enabledScheduledExportExtend(boolean enabled, String nodeUUID, int nodeType);

	/** Sets the job's session to copy (the newest not yet copied) and whether there is one. */
	void CanCopyJobBeSubmitted(CopyJob job);

	/** 0 when the folder can be reached with the account. */
	long NetConn(String userName, String password, String path);

	long disconnectRemotePath(String path, String domain, String userName, String password, boolean force);

	String getSessPwdFromKeyMgmtBySessNum(long sessionNumber, String sessionPath);

	/**
	 * Copies the job's session of its backup folder to its destination, or into its cloud bucket when
	 * it names one, keeping its number of copies there; monitor gets the job's end.
	 */
	int runCopyJob(long jobID, CopyJob job, JJobMonitor monitor);

	void deleteCRPLocks(CopyJob job);

	String getRPSDataStoreHashKey(String sharedPath, String userName, String password, int type, String encryptionPassword);

	JActivityLogResult getVMJobActivityLogs(long jobNo, int start, int count, String nodeUUID);

	List<String> getD2DIPList();

	/** 0 or 419 when the bucket can take copies, else the cloud's error. */
	long verifyBucketName(ArchiveCloudDestInfo cloudInfo);

	JRestorePointResult getRestorePoints(String destination, String domain, String userName, String password, Date begin, Date end, boolean detail);

	void addLogActivityWithDetailsEx(String resourceKey, String[] resourceArgs, JActLogDetails details, long resourceID, MessageIDEnum messageID,
			String[] params);

	/** Writes a job script file while holding the engine's named lock. */
	void writeScriptByLock(String lockName, String path, String content) throws Exception;

	String readScriptByLock(String lockName, String path) throws Exception;

	/** Marks the newest session of the destination as tracked for standby (its session bitmap); 0 when done. */
	long CreateSessionBitmap(String destination, String sessionRoot, int flag);

	long OpenHypervHandle(String server, String user, String password) throws ServiceException;

	Map<String, String> GetHyperVVmList(long handle) throws ServiceException;

	String GetHyperVVmNotes(long handle, String vmGuid) throws ServiceException;

	void CloseHypervHandle(long handle) throws ServiceException;
}
