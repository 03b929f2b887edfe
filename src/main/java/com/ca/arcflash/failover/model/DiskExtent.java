/*
 * Records which volume lies on a disk, with the offset and length of that part.
 */
package com.ca.arcflash.failover.model;

/** The part of a disk that a volume holds. */
public class DiskExtent {
	/**
	 * Matched ignoring case in ADRConfigureUtil.getVolumeDisk. A null ID matches no volume.
	 */
	private String volumeID;
	private long offset;
	private long length;

	public String getVolumeID() {
		return volumeID;
	}

	public void setVolumeID(String volumeID) {
		this.volumeID = volumeID;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
