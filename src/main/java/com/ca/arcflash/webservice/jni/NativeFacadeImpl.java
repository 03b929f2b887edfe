package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.service.jni.model.JActivityLog;
import com.ca.arcflash.service.jni.model.JActivityLogResult;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Hands the agent's calls to the native engine through WSJNI.
 */
public class NativeFacadeImpl implements NativeFacade {
	private static final Logger logger = Logger.getLogger(NativeFacadeImpl.class);

	@Override
	public void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5) {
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
			return plainText == null ? null : WSJNI.AFEncrypt(plainText);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String decrypt(String encryptedText) {
		try {
			return encryptedText == null ? null : WSJNI.AFDecrypt(encryptedText);
		} catch (Exception e) {
			logger.debug("Cannot decrypt", e);
			return null;
		}
	}

	@Override
	public JBackupInfo[] getRecentBackups(String destination) {
		List<JBackupInfo> sessions = WSJNI.GetBackupSessions(destination);
		return sessions == null ? null : sessions.toArray(new JBackupInfo[0]);
	}

	private static JActivityLogResult getLogs(Predicate<JActivityLog> filter, int start, int count) {
		try {
			List<JActivityLog> logs = WSJNI.GetActivityLogs().stream().filter(filter).collect(Collectors.toList());
			JActivityLogResult result = new JActivityLogResult();
			result.setTotalCount(logs.size());
			result.setLogs(logs.subList(Math.min(start, logs.size()), Math.min(start + count, logs.size())));
			return result;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public JActivityLogResult getActivityLogs(int logLevel, int start, int count) {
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
	public String EncryptDNSPassword(String plainText) {
		return WSJNI.EncryptDNSPassword(plainText);
	}

	@Override
	public String DecryptDNSPassword(String encryptedText) {
		return WSJNI.AFDecryptString(encryptedText);
	}

	@Override
	public String getProxyIqn(long jobID, String nodeUUID, int jobType) {
		try {
			return WSJNI.GetProxyIqn();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public long startVsbToNutanix(String afGuid, int jobType, long jobID, String jobUUID, String paramPath) {
		return WSJNI.StartVsbToNutanix(paramPath);
	}

	@Override
	public long DeleteSessionBitmap(String backupDestination, String sessionName) {
		return WSJNI.DeleteSessionBitmap(backupDestination, sessionName);
	}

	@Override
	public long DoRVCMInjectServiceForNutanix(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath,
			String serviceBinFolder, boolean isX86, String helperScript) {
		return WSJNI.InjectServiceForNutanix(paramPath, serviceBinFolder, helperScript);
	}

	@Override
	public String[] discoverIscsiTarget(String clusterDataIp, String volumeIqn, int diskCount, long jobID, String nodeUUID, int jobType) {
		return WSJNI.DiscoverIscsiTarget(clusterDataIp, volumeIqn, diskCount);
	}

	@Override
	public long doFailoverForNutanix(String afGuid, int jobType, int jobID, String jobUUID, String paramPath) {
		return WSJNI.FailoverForNutanix(paramPath);
	}

	@Override
	public long getJobID() {
		return WSJNI.GetJobID();
	}

	@Override
	public long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String paramPath, boolean isD2DFiles) {
		return WSJNI.StartVsbToAzure(paramPath);
	}

	@Override
	public long DoCloudDriverInjection(com.ca.ha.webservice.jni.CloudDriverInjectionRequest request) {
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
}
