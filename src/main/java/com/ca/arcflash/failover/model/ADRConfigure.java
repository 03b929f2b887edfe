/*
 * Holds the disks, volumes, OS details and firmware flags of a backup session, as read from its
 * AdrConfigure.xml by ADRConfigureFactory. ADRConfigureUtil uses these values to find the boot and
 * system volumes and the disks that hold them. There are no field annotations, so JAXB maps the
 * public getter and setter pairs by default. Renaming an accessor therefore changes the XML
 * element it reads.
 */
package com.ca.arcflash.failover.model;

import java.util.List;
import java.util.SortedSet;
import javax.xml.bind.annotation.XmlRootElement;

/** The machine layout of a backup session, read from its AdrConfigure.xml. */
@XmlRootElement
public class ADRConfigure {
	/**
	 * A SortedSet ordered by Disk.compareTo, so the disks iterate by disk number. Two disks with
	 * the same number count as one entry.
	 */
	private SortedSet<Disk> disks;
	/**
	 * Volumes are linked to disks through the volume IDs in each disk's extents, not by position
	 * in this list.
	 */
	private List<Volume> volumes;
	/**
	 * Typed as BootVolume so that it also carries the Windows folder used by
	 * getBootVolumeWindowsSystemRootDirectory.
	 */
	private BootVolume bootvolume;
	private Volume systemVolume;
	private String OSVersion;
	private int productType;
	private int osMajorVersion;
	private int osMinorVersion;
	private int osBuildNumber;
	/**
	 * Kept as a float as read from the file.
	 */
	private float dotNetHighestVersion;
	/**
	 * The firmware flag, false unless the XML sets it.
	 */
	private boolean UEFI;
	private boolean x86;

	public SortedSet<Disk> getDisks() {
		return disks;
	}

	public void setDisks(SortedSet<Disk> disks) {
		this.disks = disks;
	}

	public List<Volume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<Volume> volumes) {
		this.volumes = volumes;
	}

	public BootVolume getBootvolume() {
		return bootvolume;
	}

	public void setBootvolume(BootVolume bootvolume) {
		this.bootvolume = bootvolume;
	}

	public Volume getSystemVolume() {
		return systemVolume;
	}

	public void setSystemVolume(Volume systemVolume) {
		this.systemVolume = systemVolume;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public void setOSVersion(String OSVersion) {
		this.OSVersion = OSVersion;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public int getOsMajorVersion() {
		return osMajorVersion;
	}

	public void setOsMajorVersion(int osMajorVersion) {
		this.osMajorVersion = osMajorVersion;
	}

	public int getOsMinorVersion() {
		return osMinorVersion;
	}

	public void setOsMinorVersion(int osMinorVersion) {
		this.osMinorVersion = osMinorVersion;
	}

	public int getOsBuildNumber() {
		return osBuildNumber;
	}

	public void setOsBuildNumber(int osBuildNumber) {
		this.osBuildNumber = osBuildNumber;
	}

	public float getDotNetHighestVersion() {
		return dotNetHighestVersion;
	}

	public void setDotNetHighestVersion(float dotNetHighestVersion) {
		this.dotNetHighestVersion = dotNetHighestVersion;
	}

	public boolean isUEFI() {
		return UEFI;
	}

	public void setUEFI(boolean UEFI) {
		this.UEFI = UEFI;
	}

	public boolean isX86() {
		return x86;
	}

	public void setX86(boolean x86) {
		this.x86 = x86;
	}
}
