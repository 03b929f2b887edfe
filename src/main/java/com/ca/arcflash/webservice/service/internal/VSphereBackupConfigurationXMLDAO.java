package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;

import java.io.File;

import javax.xml.bind.JAXB;

/** The backup settings of a VM or a VM group, one XML file each, and the plan they belong to. */
public class VSphereBackupConfigurationXMLDAO {

	public VMBackupConfiguration get(File file) {
		return JAXB.unmarshal(file, VMBackupConfiguration.class);
	}

	public void save(VMBackupConfiguration configuration, File file) {
		JAXB.marshal(configuration, file);
	}

	/** The plan of a VM's settings, holding that VM. */
	public VSphereBackupConfiguration VMConfigToVSphereConfig(VMBackupConfiguration configuration) {
		VSphereBackupConfiguration plan = new VSphereBackupConfiguration();
		plan.setPlanName(configuration.getPlanName());
		plan.setPlanUUID(configuration.getPlanGUID());
		plan.setBackupVMList(new BackupVM[] { configuration.getBackupVM() });
		return plan;
	}
}
