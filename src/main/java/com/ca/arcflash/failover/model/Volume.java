/*
 * Holds a volume's ID, GUID path and drive letter. BootVolume extends it with the Windows folder.
 */
package com.ca.arcflash.failover.model;

/** A volume of the backed-up machine. */
public class Volume {
	/**
	 * Compared ignoring case with the volume IDs of disk extents to find the disk that holds the
	 * volume.
	 */
	private String volumeID;
	private String guidPath;
	private String driveLetter;

	public String getVolumeID() {
		return volumeID;
	}

	public void setVolumeID(String volumeID) {
		this.volumeID = volumeID;
	}

	public String getGuidPath() {
		return guidPath;
	}

	public void setGuidPath(String guidPath) {
		this.guidPath = guidPath;
	}

	public String getDriveLetter() {
		return driveLetter;
	}

	public void setDriveLetter(String driveLetter) {
		this.driveLetter = driveLetter;
	}
}
