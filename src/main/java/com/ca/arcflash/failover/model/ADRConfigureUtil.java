package com.ca.arcflash.failover.model;

/** Lookups in a session's ADR configuration. */
public class ADRConfigureUtil {
	/** The disk holding the boot volume, or null. */
	public static Disk getBootDisk(ADRConfigure adrConfigure) {
		for (Disk disk : adrConfigure.getDisks())
			if (disk.isBootVolume())
				return disk;
		return null;
	}

	/** The Windows folder of the boot volume, e.g. C:\Windows, or null. */
	public static String getBootVolumeWindowsSystemRootDirectory(ADRConfigure adrConfigure) {
		BootVolume boot = adrConfigure.getBootvolume();
		if (boot == null || boot.getWindowsDir() == null)
			return null;
		String dir = boot.getWindowsDir();
		int i = dir.toLowerCase().lastIndexOf("\\system32");
		return i < 0 ? dir : dir.substring(0, i);
	}

	public static String getBootVolumeDriveLetter(ADRConfigure adrConfigure) {
		return adrConfigure.getBootvolume().getDriveLetter();
	}

	public static String getBootVolumeId(ADRConfigure adrConfigure) {
		return adrConfigure.getBootvolume().getVolumeID();
	}

	public static String getSystemVolumeId(ADRConfigure adrConfigure) {
		return adrConfigure.getSystemVolume().getVolumeID();
	}

	/** The disk with an extent of the volume, or null. */
	public static Disk getVolumeDisk(ADRConfigure adrConfigure, String volumeID) {
		for (Disk disk : adrConfigure.getDisks())
			if (disk.getDiskExtents() != null)
				for (DiskExtent extent : disk.getDiskExtents())
					if (extent.getVolumeID() != null && extent.getVolumeID().equalsIgnoreCase(volumeID))
						return disk;
		return null;
	}

	public static String getBootVolumeDiskSignature(ADRConfigure adrConfigure) {
		Disk disk = getVolumeDisk(adrConfigure, getBootVolumeId(adrConfigure));
		return disk == null ? null : disk.getSignature();
	}

	public static String getSystemVolumeDiskSignature(ADRConfigure adrConfigure) {
		Disk disk = getVolumeDisk(adrConfigure, getSystemVolumeId(adrConfigure));
		return disk == null ? null : disk.getSignature();
	}

	/** The number of the disk with the signature, or -1. */
	public static int getDiskIndex(ADRConfigure adrConfigure, String signature) {
		for (Disk disk : adrConfigure.getDisks())
			if (disk.getSignature() != null && disk.getSignature().equalsIgnoreCase(signature))
				return disk.getDiskNumber();
		return -1;
	}

	public static boolean isBootAndSystemVolumeOnOneDisk(ADRConfigure adrConfigure) {
		Disk boot = getVolumeDisk(adrConfigure, getBootVolumeId(adrConfigure));
		return boot != null && boot == getVolumeDisk(adrConfigure, getSystemVolumeId(adrConfigure));
	}

	/** Marks the disks that hold the boot and the system volume. */
	public static void updateDiskWithSystemBootVolumeInfo(ADRConfigure adrConfigure) {
		Disk boot = getVolumeDisk(adrConfigure, getBootVolumeId(adrConfigure));
		Disk system = getVolumeDisk(adrConfigure, getSystemVolumeId(adrConfigure));
		for (Disk disk : adrConfigure.getDisks()) {
			disk.setBootVolume(disk == boot);
			disk.setSystemVolume(disk == system);
		}
	}
}
