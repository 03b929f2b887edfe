/*
 * Holds the virtual machine behind an instant VM node as a mutable bean: an identifier, a path, a
 * firmware flag and a list pairing volumes with drive letters. Fields start null or false and
 * change only through the setters, which check nothing.
 */
package com.ca.arcflash.instantvm;

import java.util.List;

/** The VM of an instant VM node. */
public class VMInfo {
	private String vmUUID;
	private String vmPath;
	private boolean UEFI;
	/**
	 * The list is kept by reference, so the getter hands back the same object the setter stored.
	 */
	private List<VolumeDriveLetterMap> volumeDriveLetterMap;

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}

	public String getVmPath() {
		return vmPath;
	}

	public void setVmPath(String vmPath) {
		this.vmPath = vmPath;
	}

	public boolean isUEFI() {
		return UEFI;
	}

	public void setUEFI(boolean UEFI) {
		this.UEFI = UEFI;
	}

	public List<VolumeDriveLetterMap> getVolumeDriveLetterMap() {
		return volumeDriveLetterMap;
	}

	public void setVolumeDriveLetterMap(List<VolumeDriveLetterMap> volumeDriveLetterMap) {
		this.volumeDriveLetterMap = volumeDriveLetterMap;
	}
}
