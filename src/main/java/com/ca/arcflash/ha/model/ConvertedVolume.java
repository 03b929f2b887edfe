package com.ca.arcflash.ha.model;

/** A cloud volume that a disk of the node was converted to. */
public class ConvertedVolume {
	private String volumeID;
	private String diskSignature;

	public String getVolumeID() {
		return volumeID;
	}

	public void setVolumeID(String volumeID) {
		this.volumeID = volumeID;
	}

	public String getDiskSignature() {
		return diskSignature;
	}

	public void setDiskSignature(String diskSignature) {
		this.diskSignature = diskSignature;
	}
}
