package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;

/**
 * Hands the agent's calls to the native engine through WSJNI.
 */
public class NativeFacadeImpl implements NativeFacade {

	@Override
	public void addLogActivity(String resourceKey, String[] resourceArgs, long level, long resourceID,
			MessageIDEnum messageID, String param1, String param2, String param3, String param4, String param5) {
		WSJNI.AddLogActivity(level, 0, resourceID, messageID.name(),
				new String[] { param1, param2, param3, param4, param5 });
	}

	@Override
	public String EncryptDNSPassword(String password) {
		return WSJNI.EncryptDNSPassword(password);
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
	public String encrypt(String text) {
		return WSJNI.AFEncryptString(text);
	}

	@Override
	public String decrypt(String encrypted) {
		return WSJNI.AFDecryptString(encrypted);
	}
}
