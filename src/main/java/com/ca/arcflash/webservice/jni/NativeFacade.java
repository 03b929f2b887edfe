package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;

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

	String encrypt(String text);

	String decrypt(String text);

	/** Returns the disk signature of the mounted volume, or a negative value on failure. */
	long mountRecoveryPointVolume(String dest, String subPath, String volGUID, String mountPath, boolean writable);

	/** The disk signature of the session's volume mounted at mountPath, 0 if none is. */
	long getMountedDiskSignature(String dest, String subPath, String mountPath);

	int dismountRecoveryPointVolume(String mountPath, long diskSignature);

	/** Restores the items (paths in the session) into destination; monitor gets the job's end. */
	int runRestoreJob(long jobID, String sessionPath, String[] items, String destination, JJobMonitor monitor);
}
