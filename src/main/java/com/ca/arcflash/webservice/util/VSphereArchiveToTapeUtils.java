package com.ca.arcflash.webservice.util;

import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;

/** The archive-to-tape settings of the VMs of host-based plans, one file a VM. */
public class VSphereArchiveToTapeUtils {

	public static void removeArchiveToTape(String vmInstanceUUID) {
		new File(ServiceContext.getInstance().getDataFolderPath(), "ArchiveToTape\\" + vmInstanceUUID + ".xml").delete();
	}
}
