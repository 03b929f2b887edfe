package com.ca.arcflash.webservice.data.restore;

/**
 * A recovery point volume that the engine has mounted, and the signature of its disk.
 */
public class MountedRecoveryPointItem {
	private final String mountPath;
	private final long mountDiskSignature;

	public MountedRecoveryPointItem(String mountPath, long mountDiskSignature) {
		this.mountPath = mountPath;
		this.mountDiskSignature = mountDiskSignature;
	}

	public String getMountPath() {
		return mountPath;
	}

	public long getMountDiskSignature() {
		return mountDiskSignature;
	}
}
