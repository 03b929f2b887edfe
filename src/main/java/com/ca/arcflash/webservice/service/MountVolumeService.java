package com.ca.arcflash.webservice.service;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;

import org.apache.log4j.Logger;

/**
 * Mounts volumes of recovery points at local folders through the engine, and dismounts them.
 */
public class MountVolumeService extends BaseService {
	private static final Logger logger = Logger.getLogger(MountVolumeService.class);
	private static final MountVolumeService instance = new MountVolumeService();

	public static MountVolumeService getInstance() {
		return instance;
	}

	/**
	 * Returns the disk signature of the mounted volume, or a negative value when the engine could
	 * not mount it.
	 */
	public long mountRecoveryPointItem(JMountRecoveryPointParams param, boolean writable) {
		long signature = getNativeFacade().mountRecoveryPointVolume(param.getDest(), param.getSubPath(),
				param.getVolGUID(), param.getMountPath(), writable);
		if (signature < 0)
			logger.error("Fail to mount " + param.getVolGUID() + " of " + param.getSubPath() + " at " + param.getMountPath());
		return signature;
	}

	/** The volume of the session mounted at mountPath, or null. */
	public MountedRecoveryPointItem getMountedItems(String dest, String domain, String user, String pwd,
			String subPath, String mountPath) {
		long signature = getNativeFacade().getMountedDiskSignature(dest, subPath, mountPath);
		return signature == 0 ? null : new MountedRecoveryPointItem(signature);
	}

	public void disMountRecoveryPointItem(String mountPath, long diskSignature) throws ServiceException {
		if (getNativeFacade().dismountRecoveryPointVolume(mountPath, diskSignature) != 0)
			throw generateInternalErrorAxisFault();
	}
}
