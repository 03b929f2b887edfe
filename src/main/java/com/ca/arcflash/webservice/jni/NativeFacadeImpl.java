package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;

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
	public String encrypt(String text) {
		return WSJNI.EncryptString(text);
	}

	@Override
	public String decrypt(String text) {
		return WSJNI.DecryptString(text);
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
}
