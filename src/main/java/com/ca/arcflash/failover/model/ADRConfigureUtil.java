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
}
