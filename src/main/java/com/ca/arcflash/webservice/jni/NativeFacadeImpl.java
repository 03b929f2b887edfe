/*
 * Implements NativeFacade mostly by handing each call straight to a static WSJNI method, often
 * dropping parameters that the WSJNI call does not take, such as domains, credentials, job fields
 * and SSH options. A few methods do their work in Java instead: filtering and paging the activity
 * log, the data store hash key, and the address list. NetConn and disconnectRemotePath never call
 * WSJNI at all. Checked IOExceptions from WSJNI are rethrown unchecked, while decrypt and
 * getProxyIqn turn failures into a fallback value. The class keeps no state besides its logger.
 */
package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.service.jni.model.JActLogDetails;
import com.ca.arcflash.service.jni.model.JActivityLog;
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

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Hands the agent's calls to the native engine through WSJNI.
 */
public class NativeFacadeImpl implements NativeFacade {
	/**
	 * Used only where a failure is swallowed: in decrypt, getProxyIqn and getD2DIPList.
	 */
	private static final Logger logger = Logger.getLogger(NativeFacadeImpl.class);

	@Override
	public void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5) {
		// Passes job ID 0 in the slot where addLogActivityWithDetailsEx passes details.getJobID().
		// resourceKey and resourceArgs are not passed on, and the five params go through as one
		// array in order, nulls included.
		WSJNI.AddLogActivity(level, 0, resourceID, messageID.name(),
				new String[] { param1, param2, param3, param4, param5 });
	}

	@Override
	public int validateUser(String userName, String password, String domain) {
		return WSJNI.validateUser(userName, password, domain);
	}

	@Override
	public String encrypt(String plainText) {
		try {
			// A null input returns null without calling WSJNI. Any exception from AFEncrypt
			// becomes an IllegalStateException, so callers see no checked failure.
			return plainText == null ? null : WSJNI.AFEncrypt(plainText);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String decrypt(String encryptedText) {
		try {
			// Null input returns null without calling WSJNI.
			return encryptedText == null ? null : WSJNI.AFDecrypt(encryptedText);
		} catch (Exception e) {
			// Any exception is logged only at debug level and reported as null, the same result as
			// null input, so a caller cannot tell the two apart.
			logger.debug("Cannot decrypt", e);
			return null;
		}
	}

	@Override
	public JBackupInfo[] getRecentBackups(String destination) {
		List<JBackupInfo> sessions = WSJNI.GetBackupSessions(destination);
		// A null list from WSJNI passes through as null, and an empty list becomes an empty array.
		return sessions == null ? null : sessions.toArray(new JBackupInfo[0]);
	}

	/**
	 * Shared by both activity log queries. It reads the whole log from WSJNI on every call, keeps
	 * the entries that match filter in the order WSJNI gives them, and returns one page along with
	 * the total count of matches.
	 */
	private static JActivityLogResult getLogs(Predicate<JActivityLog> filter, int start, int count) {
		try {
			List<JActivityLog> logs = WSJNI.GetActivityLogs().stream().filter(filter).collect(Collectors.toList());
			JActivityLogResult result = new JActivityLogResult();
			result.setTotalCount(logs.size());
			// Both ends are clamped to the list size, and the end is summed as a long so that
			// start + count cannot overflow. For example, with 25 matches, start 20 and count 10
			// give subList(20, 25), which is five entries; start 30 gives subList(25, 25), which
			// is empty. start and count must not be negative, or subList throws.
			result.setLogs(logs.subList(Math.min(start, logs.size()), (int) Math.min((long) start + count, logs.size())));
			return result;
		} catch (IOException e) {
			// An IOException from reading the log surfaces as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public JActivityLogResult getActivityLogs(int logLevel, int start, int count) {
		// A threshold, not an exact match: level 1 keeps warnings and errors, and level 0 keeps
		// every entry.
		return getLogs(log -> log.getLevel() >= logLevel, start, count);
	}

	@Override
	public JActivityLogResult getJobActivityLogs(long jobNo, int start, int count) {
		return getLogs(log -> log.getJobID() == jobNo, start, count);
	}

	@Override
	public JJobMonitor getJobMonitor() {
		return WSJNI.GetJobMonitor();
	}

	@Override
	public int startRemoteDeploy(String serverName, String userName, String password, int port, String installDirectory,
			String vmName, String blockSize, String[] licenseFlags) {
		return WSJNI.StartRemoteDeploy(serverName, userName, password, port, installDirectory, vmName, blockSize, licenseFlags);
	}

	@Override
	public long setTPMIfNeeded(String password) {
		try {
			// Any exception from WSJNI becomes an IllegalStateException.
			return WSJNI.SetTPMIfNeeded(password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<String> getSQLDBDetails(String userName, String password, String instance, String recoveryMode, long tickRecoveryDateTime) {
		return WSJNI.GetSQLDBDetails(userName, password, instance, recoveryMode, tickRecoveryDateTime);
	}

	@Override
	public List<String> getSQLPITDBTransactionDetails(String userName, String password, String instance, String markName,
			long begLogTime, long endLogTime) {
		return WSJNI.GetSQLPITDBTransactionDetails(userName, password, instance, markName, begLogTime, endLogTime);
	}

	@Override
	public int isSQLDBinAvailabilityGroup(String userName, String password) {
		return WSJNI.IsSQLDBinAvailabilityGroup(userName, password);
	}

	@Override
	public long getVolumeSize(String volume) {
		return WSJNI.GetVolumeSize(volume);
	}

	@Override
	public long mountRecoveryPointVolume(String dest, String subPath, String volGUID, String mountPath, boolean writable) {
		return WSJNI.MountRecoveryPointVolume(dest, subPath, volGUID, mountPath, writable);
	}

	@Override
	public long getMountedDiskSignature(String dest, String subPath, String mountPath) {
		return WSJNI.GetMountedDiskSignature(dest, subPath, mountPath);
	}

	@Override
	public int dismountRecoveryPointVolume(String mountPath, long diskSignature) {
		return WSJNI.DismountRecoveryPointVolume(mountPath, diskSignature);
	}

	@Override
	public int runRestoreJob(long jobID, String sessionPath, String[] items, String destination, JJobMonitor monitor) {
		return WSJNI.RunRestoreJob(jobID, sessionPath, items, destination, monitor);
	}

	@Override
	public JBackupInfo[] getRecentBackupsByServerTime(String destination, String domain, String userName, String password,
			int backupType, int backupStatus, Date beginDate, Date endDate, String nodeUUID) throws Exception {
		// domain, userName and password are not passed on; WSJNI gets only the destination, the
		// type and status filters, the dates and the node UUID.
		return WSJNI.GetRecentBackupsByServerTime(destination, backupType, backupStatus, beginDate, endDate, nodeUUID);
	}

	@Override
	public JBackupInfoSummary GetBackupInfoSummary(String destination, String domain, String userName, String password,
			boolean detail, String nodeUUID) throws Exception {
		// The credentials and the detail flag are dropped; only the destination and the node UUID
		// reach WSJNI.
		return WSJNI.GetBackupInfoSummary(destination, nodeUUID);
	}

	@Override
	public LicInfo getLicInfo() {
		return WSJNI.GetLicInfo();
	}

	@Override
	public List<JOneDriveItem> getOneDriveChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JOneDriveItem parent) throws Exception {
		// The backup folder credentials are dropped; WSJNI gets the root path, the session number,
		// the session password and the parent.
		return WSJNI.GetOneDriveChildrenFromSession(sessionRootPath, sessionNumber, sessionPassword, parent);
	}

	@Override
	public JOneDriveItem getOneDriveRootSite(String url, String user, String password) throws ServiceException {
		return WSJNI.GetOneDriveRootSite(url, user, password);
	}

	@Override
	public List<JOneDriveItem> getOneDriveChildren(JOneDriveItem parent) throws ServiceException {
		return WSJNI.GetOneDriveChildren(parent);
	}

	@Override
	public void cleanOneDriveCache(String url) {
		// The OneDrive, SharePoint and Oracle cache methods all call the same CleanTokenCache,
		// keyed by the string they are given.
		WSJNI.CleanTokenCache(url);
	}

	@Override
	public List<JSharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JSharePointItem parent) throws Exception {
		// As with OneDrive, only the session path, number, password and parent reach WSJNI.
		return WSJNI.GetSharePointChildrenFromSession(sessionRootPath, sessionNumber, sessionPassword, parent);
	}

	@Override
	public List<JSharePointItem> getSpMultiSiteRoots(String user, String password, String siteType) throws ServiceException {
		return WSJNI.GetSpMultiSiteRoots(user, password, siteType);
	}

	@Override
	public List<JSharePointItem> getValidBsRootSitesByPaging(String user, String password, List<JSharePointItem> allSites,
			int lastProcessedIndex, int pageSize) throws ServiceException {
		return WSJNI.GetValidBsRootSitesByPaging(user, password, allSites, lastProcessedIndex, pageSize);
	}

	@Override
	public List<JSharePointItem> getValidMfaRootSitesByPaging(String userName, String applicationId, String certificate,
			String certificatePassword, List<JSharePointItem> allSites, int lastProcessedIndex, int pageSize) throws ServiceException {
		// userName is not passed on; only the application ID, the certificate and its password go
		// with the site list.
		return WSJNI.GetValidMfaRootSitesByPaging(applicationId, certificate, certificatePassword, allSites, lastProcessedIndex, pageSize);
	}

	@Override
	public List<JSharePointItem> getSpMultiSiteRootsByMfa(String user, String siteType, String applicationId, String certificate,
			String certificatePassword, String logonUser, String logonPassword, String logonDomain) throws ServiceException {
		// user and the logon account are dropped; only the site type and the application
		// credentials reach WSJNI.
		return WSJNI.GetSpMultiSiteRootsByMfa(siteType, applicationId, certificate, certificatePassword);
	}

	@Override
	public void provideAdminConsent(String applicationId, String userName, String certificateThumbprint, String certificatePassword)
			throws ServiceException {
		WSJNI.ProvideAdminConsent(applicationId, userName, certificateThumbprint, certificatePassword);
	}

	@Override
	public JSharePointItem getSharePointRootSiteByMFAClient(String url, String user, String clientId, String clientSecret) throws ServiceException {
		// user is dropped; the client ID and secret authenticate the call.
		return WSJNI.GetSharePointRootSiteByMFAClient(url, clientId, clientSecret);
	}

	@Override
	public List<JSharePointItem> getSharePointChildren(JSharePointItem parent) throws ServiceException {
		return WSJNI.GetSharePointChildren(parent);
	}

	@Override
	public void cleanSharePointCache(String url) {
		WSJNI.CleanTokenCache(url);
	}

	@Override
	public List<JOracleDatabaseItem> getOracleDBChildrenFromSession(String sessionRootPath, String userName, String password,
			long sessionNumber, String sessionPassword, JOracleDatabaseItem item) throws Exception {
		// Drops the folder credentials, as the OneDrive and SharePoint session variants do.
		return WSJNI.GetOracleDBChildrenFromSession(sessionRootPath, sessionNumber, sessionPassword, item);
	}

	@Override
	public List<JOracleDatabaseItem> getOracleDBChildren(JOracleDatabaseItem item) throws ServiceException {
		return WSJNI.GetOracleDBChildren(item);
	}

	@Override
	public void cleanOracleDBCache(String name) {
		WSJNI.CleanTokenCache(name);
	}

	@Override
	public String getOracleDatabaseList(String host, String userName, String password, boolean linux, int sshPort,
			boolean sshKeyAuth, ArrayList<String> tokenization) throws Exception {
		// sshKeyAuth and tokenization are not passed on, so the lookup uses the password and the
		// SSH port only.
		return WSJNI.GetOracleDatabaseList(host, userName, password, linux, sshPort);
	}

	@Override
	public void validateOracleNodeCredentials(String host, String userName, String password, String rootUserName,
			String rootPassword, boolean linux, int sshPort, boolean sshKeyAuth, ArrayList<String> tokenization) throws ServiceException {
		// sshKeyAuth and tokenization are dropped here too.
		WSJNI.ValidateOracleNodeCredentials(host, userName, password, rootUserName, rootPassword, linux, sshPort);
	}

	@Override
	public void validatePath(String userName, String password, String path, String host, String rootUserName, int linux,
			boolean existPath, int sshPort, boolean sshKeyAuth, ArrayList<String> tokenization) throws ServiceException {
		// rootUserName, sshKeyAuth and tokenization are dropped; existPath goes through to WSJNI.
		WSJNI.ValidateOraclePath(userName, password, path, host, linux, existPath, sshPort);
	}

	@Override
	public long getNextJobID() {
		try {
			return WSJNI.GetNextJobID();
		} catch (IOException e) {
			// An IOException is rethrown as UncheckedIOException so that the interface stays free
			// of checked exceptions. The later wrappers of IOException follow the same pattern.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void addJobHistory(JJobHistory history) {
		try {
			WSJNI.AddJobHistory(history);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public JJobMonitor getJobMonitor(long jobID) {
		return WSJNI.GetJobMonitor(jobID);
	}

	@Override
	public long backup(JJobScript jobScript) {
		return WSJNI.Backup(jobScript);
	}

	@Override
	public int updateThrottling4AllJobs(String nodeUUID, long throttling) {
		// WSJNI's return value is handed back as the count of jobs changed.
		return WSJNI.UpdateThrottling(nodeUUID, throttling);
	}

	@Override
	public String EncryptDNSPassword(String password) {
		return WSJNI.EncryptDNSPassword(password);
	}

	@Override
	public String getProxyIqn(long jobID, String nodeUUID, int jobType) {
		try {
			// jobID, nodeUUID and jobType are not passed on.
			return WSJNI.GetProxyIqn();
		} catch (Exception e) {
			logger.error("Failed to get the proxy iSCSI name", e);
			// A failure is logged and turned into an empty string, not null, so callers must check
			// for empty.
			return "";
		}
	}

	@Override
	public long startVsbToNutanix(String afGuid, int jobType, long jobID, String jobUUID, String paramPath) {
		// Only paramPath reaches WSJNI; afGuid and the job fields are dropped. The Nutanix
		// failover and Azure start below do the same.
		return WSJNI.StartVsbToNutanix(paramPath);
	}

	@Override
	public long DeleteSessionBitmap(String backupDestination, String sessionName) {
		return WSJNI.DeleteSessionBitmap(backupDestination, sessionName);
	}

	@Override
	public long DoRVCMInjectServiceForNutanix(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath,
			String serviceBinFolder, boolean isX86, String helperScript) {
		// nodeUUID, the job fields and isX86 are dropped.
		return WSJNI.InjectServiceForNutanix(paramPath, serviceBinFolder, helperScript);
	}

	@Override
	public String[] discoverIscsiTarget(String clusterDataIp, String volumeIqn, int diskCount, long jobID, String nodeUUID, int jobType) {
		// The job fields are dropped; only the cluster IP, the volume name and the disk count are
		// passed.
		return WSJNI.DiscoverIscsiTarget(clusterDataIp, volumeIqn, diskCount);
	}

	@Override
	public long doFailoverForNutanix(String afGuid, int jobType, int jobID, String jobUUID, String paramPath) {
		return WSJNI.FailoverForNutanix(paramPath);
	}

	@Override
	public String DecryptDNSPassword(String encryptedText) {
		// Calls AFDecryptString, not the AFDecrypt that decrypt uses, and has neither decrypt's
		// null check nor its exception handling.
		return WSJNI.AFDecryptString(encryptedText);
	}

	@Override
	public long getJobID() {
		return WSJNI.GetJobID();
	}

	@Override
	public long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath, boolean isD2DFiles) {
		// isD2DFiles is dropped along with the job fields.
		return WSJNI.StartVsbToAzure(paramPath);
	}

	@Override
	public long DoCloudDriverInjection(CloudDriverInjectionRequest request) {
		return WSJNI.DoCloudDriverInjection(request);
	}

	@Override
	public long DetectAndRemoveObsolteBitmap(String backupDestination, String lastSession, String endSession) {
		return WSJNI.DetectAndRemoveObsolteBitmap(backupDestination, lastSession, endSession);
	}

	@Override
	public long HAUnlockCTF2(long handle) {
		return WSJNI.HAUnlockCTF2(handle);
	}

	@Override
	public void validateDestUser(String destination, String domain, String userName, String password) throws ServiceException {
		WSJNI.ValidateDestUser(destination, domain, userName, password);
	}

	@Override
	public void initCopyDestination(String destination, String domain, String userName, String password) throws ServiceException {
		WSJNI.InitCopyDestination(destination, domain, userName, password);
	}

	@Override
	public long addSucceedBackupNumExtend(String nodeUUID, int nodeType) {
		try {
			return WSJNI.AddSucceedBackupNumExtend(nodeUUID, nodeType);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean checkScheduledExportIntervalExtend(int interval, String nodeUUID, int nodeType) {
		try {
			return WSJNI.CheckScheduledExportIntervalExtend(interval, nodeUUID, nodeType);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void enabledScheduledExportExtend(boolean enabled, String nodeUUID, int nodeType) {
		try {
			WSJNI.EnabledScheduledExportExtend(enabled, nodeUUID, nodeType);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void CanCopyJobBeSubmitted(CopyJob job) {
		try {
			WSJNI.CanCopyJobBeSubmitted(job);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public long NetConn(String userName, String password, String path) {
		// Makes no connection and ignores the credentials. It only tests whether this process sees
		// path as a directory, returning 0 if it does and 53 if it does not.
		return new File(path).isDirectory() ? 0 : 53;
	}

	@Override
	public long disconnectRemotePath(String path, String domain, String userName, String password, boolean force) {
		// Always returns 0 and does nothing, since NetConn opens no connection to close.
		return 0;
	}

	@Override
	public String getSessPwdFromKeyMgmtBySessNum(long sessionNumber, String sessionPath) {
		return WSJNI.GetSessPwdFromKeyMgmtBySessNum(sessionNumber, sessionPath);
	}

	@Override
	public int runCopyJob(long jobID, CopyJob job, JJobMonitor monitor) {
		return WSJNI.RunCopyJob(jobID, job, monitor);
	}

	@Override
	public void deleteCRPLocks(CopyJob job) {
		WSJNI.DeleteCRPLocks(job);
	}

	/** The data store's key: SHA-256 hex of its shared path and encryption password. */
	@Override
	public String getRPSDataStoreHashKey(String sharedPath, String userName, String password, int type, String encryptionPassword) {
		try {
			// The path and the encryption password are joined with "|" and UTF-8 encoded before
			// hashing. userName, password and type do not affect the key, and a null argument
			// takes part as the text "null".
			StringBuilder hex = new StringBuilder();
			// %02x keeps leading zeros, so each of the 32 digest bytes adds exactly two
			// characters, giving 64 lowercase hex characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest((sharedPath + "|" + encryptionPassword).getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** The job's entries; the activity log keeps no node, so the node does not narrow them. */
	@Override
	public JActivityLogResult getVMJobActivityLogs(long jobNo, int start, int count, String nodeUUID) {
		// Paging and the total follow getJobActivityLogs exactly.
		return getJobActivityLogs(jobNo, start, count);
	}

	@Override
	public List<String> getD2DIPList() {
		// Collects every address of every interface, loopback and IPv6 included, in enumeration
		// order.
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(nic.getInetAddresses()))
					addresses.add(address.getHostAddress());
		} catch (SocketException e) {
			// Logs the failure and returns whatever was gathered so far, which may be an empty
			// list.
			logger.error("Failed to list the addresses", e);
		}
		return addresses;
	}

	@Override
	public long verifyBucketName(ArchiveCloudDestInfo cloudInfo) {
		try {
			return WSJNI.VerifyBucketName(cloudInfo);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public JRestorePointResult getRestorePoints(String destination, String domain, String userName, String password, Date begin, Date end,
			boolean detail) {
		try {
			// Only the destination is passed, so the credentials, begin, end and detail have no
			// effect on the result.
			return WSJNI.GetRestorePoints(destination);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void addLogActivityWithDetailsEx(String resourceKey, String[] resourceArgs, JActLogDetails details, long resourceID, MessageIDEnum messageID,
			String[] params) {
		// The level and job ID come from details; resourceKey and resourceArgs are dropped, and
		// params go through as given.
		WSJNI.AddLogActivity(details.getLogLevel(), details.getJobID(), resourceID, messageID.name(), params);
	}

	@Override
	public void writeScriptByLock(String lockName, String path, String content) throws Exception {
		WSJNI.WriteScriptByLock(lockName, path, content);
	}

	@Override
	public String readScriptByLock(String lockName, String path) throws Exception {
		return WSJNI.ReadScriptByLock(lockName, path);
	}

	@Override
	public long CreateSessionBitmap(String destination, String sessionRoot, int flag) {
		// Only the destination reaches WSJNI; sessionRoot and flag are dropped.
		return WSJNI.CreateSessionBitmap(destination);
	}

	@Override
	public long OpenHypervHandle(String server, String user, String password) throws ServiceException {
		// The handle returned is what GetHyperVVmList and GetHyperVVmNotes take, and
		// CloseHypervHandle ends its use.
		return WSJNI.OpenHypervHandle(server, user, password);
	}

	@Override
	public Map<String, String> GetHyperVVmList(long handle) throws ServiceException {
		return WSJNI.GetHyperVVmList(handle);
	}

	@Override
	public String GetHyperVVmNotes(long handle, String vmGuid) throws ServiceException {
		return WSJNI.GetHyperVVmNotes(handle, vmGuid);
	}

	@Override
	public void CloseHypervHandle(long handle) throws ServiceException {
		WSJNI.CloseHypervHandle(handle);
	}
}
