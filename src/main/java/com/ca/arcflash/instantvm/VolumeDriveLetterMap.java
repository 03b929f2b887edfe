/*
 * Pairs one volume GUID with its drive letter, the element type of the list VMInfo holds.
 */
package com.ca.arcflash.instantvm;

/** A volume of the node and its drive letter. */
public class VolumeDriveLetterMap {
	private String driveLetter;
	private String volumeGuid;

	/**
	 * Declaring the two-argument constructor removes the implicit one, so this no-argument form is
	 * what reflection-based tools need before they call the setters.
	 */
	public VolumeDriveLetterMap() {
	}

	/**
	 * The drive letter comes first and the volume GUID second; swapping the two String arguments
	 * still compiles.
	 */
	public VolumeDriveLetterMap(String driveLetter, String volumeGuid) {
		this.driveLetter = driveLetter;
		this.volumeGuid = volumeGuid;
	}

	public String getDriveLetter() {
		return driveLetter;
	}

	public void setDriveLetter(String driveLetter) {
		this.driveLetter = driveLetter;
	}

	public String getVolumeGuid() {
		return volumeGuid;
	}

	public void setVolumeGuid(String volumeGuid) {
		this.volumeGuid = volumeGuid;
	}
}
