package com.ca.arcflash.webservice.data.restore;

/**
 * A recovery point volume that the engine has mounted, known by the signature of its disk.
 */
public class MountedRecoveryPointItem {
	private final long mountDiskSignature;

	public MountedRecoveryPointItem(long mountDiskSignature) {
		this.mountDiskSignature = mountDiskSignature;
	}

	public long getMountDiskSignature() {
		return mountDiskSignature;
	}
}
