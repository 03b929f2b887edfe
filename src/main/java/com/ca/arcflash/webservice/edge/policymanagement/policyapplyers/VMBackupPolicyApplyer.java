package com.ca.arcflash.webservice.edge.policymanagement.policyapplyers;

import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;

/** Applies the parts of a host-based VM backup plan to the VMs of the plan, and takes them off. */
public class VMBackupPolicyApplyer {

	/** Takes the scheduled export settings off the VM. */
	public void unapplyScheduledExportSettings(BackupVM vm) {
		new File(ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath(), vm.getInstanceUUID() + ".xml").delete();
	}
}
