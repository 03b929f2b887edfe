/*
 * Reads a node's production server root from the repository file, and finds the on-disk offsets of
 * the boot and system volumes from an ADR configuration. Both offset methods fetch a volume ID and
 * hand it to getVolumeOffset, which returns -1 when the volume cannot be placed.
 */
package com.ca.arcflash.repository;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.ha.model.ProductionServerRoot;

/** The agent's replica repository, Configuration\repository.xml under the install folder. */
public class RepositoryManager {
	public static ProductionServerRoot getProductionServerRoot(String afGuid) throws Exception {
		// Each call passes the same path to RepositoryUtil.getInstance, and any exception goes to
		// the caller.
		return RepositoryUtil.getInstance(CommonUtil.D2DInstallPath + "Configuration\\repository.xml").getProductionServerRoot(afGuid);
	}

	public static long getBootVolumeOffset(ADRConfigure adrConfigure) {
		return getVolumeOffset(adrConfigure, ADRConfigureUtil.getBootVolumeId(adrConfigure));
	}

	public static long getSystemVolumeOffset(ADRConfigure adrConfigure) {
		return getVolumeOffset(adrConfigure, ADRConfigureUtil.getSystemVolumeId(adrConfigure));
	}

	/** The offset on its disk of the volume's first extent, or -1. */
	private static long getVolumeOffset(ADRConfigure adrConfigure, String volumeID) {
		Disk disk = ADRConfigureUtil.getVolumeDisk(adrConfigure, volumeID);
		if (disk != null)
			for (DiskExtent extent : disk.getDiskExtents())
				if (extent.getVolumeID().equalsIgnoreCase(volumeID))
					return extent.getOffset();
		return -1;
	}
}
