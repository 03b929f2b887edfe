/*
 * Bean describing one VHD from an instant VHD job: its file, disk size and whether it is the boot
 * disk. The boolean defaults to false.
 */
package com.ca.arcflash.instantvm;

/** A VHD built by an instant VHD job. */
public class InstantVHDInfo {
	private String vhdFile;
	private long diskSize;
	private boolean bootVhd;

	public String getVhdFile() {
		return vhdFile;
	}

	public void setVhdFile(String vhdFile) {
		this.vhdFile = vhdFile;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}

	public boolean isBootVhd() {
		return bootVhd;
	}

	public void setBootVhd(boolean bootVhd) {
		this.bootVhd = bootVhd;
	}
}
