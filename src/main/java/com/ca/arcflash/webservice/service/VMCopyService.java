/*
 * Keeps the scheduled export settings of each protected VM as one XML file per VM, named by the
 * VM's instance UUID, in the vSphere schedule-export folder. The class is abstract, so its one
 * instance is the private Settings subclass. Only the settings file is handled here:
 * saveScheduledExportConfiguration writes it and cleanSchedule(name) deletes it.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.service.internal.ICopyRecoveryPointService;
import com.ca.arcflash.webservice.service.internal.ScheduledExportConfigurationXMLDAO;

import java.io.File;

import org.quartz.JobDetail;

/**
 * The copy of the recovery points of protected virtual machines.
 */
public abstract class VMCopyService extends BaseService implements ICopyRecoveryPointService {
	/**
	 * The only instance; because VMCopyService is abstract, getInstance always returns a Settings
	 * object.
	 */
	private static final VMCopyService instance = new Settings();

	public static VMCopyService getInstance() {
		return instance;
	}

	/**
	 * Settings deletes name + ".xml" from the schedule-export folder, which is the file
	 * saveScheduledExportConfiguration writes when name is a VM's instance UUID.
	 */
	public abstract void cleanSchedule(String name);

	/** Saves the scheduled export settings of a VM of the plan: the plan's, with the VM's own folder under its destination. */
	public void saveScheduledExportConfiguration(BackupVM vm, ScheduledExportConfiguration configuration, VSphereBackupConfiguration plan) {
		String destination = configuration.getDestination();
		// For example, a destination of D:\exp and a VM named web01 are saved as D:\exp\web01.
		configuration.setDestination(destination + "\\" + vm.getVmName());
		configuration.setPlanUUID(plan.getPlanUUID());
		new ScheduledExportConfigurationXMLDAO().save(configuration,
				new File(ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath(), vm.getInstanceUUID() + ".xml").getPath());
		// Restores the caller's destination so the same plan-wide object can be passed for the
		// next VM.
		configuration.setDestination(destination);
	}

	/** The export settings of the VMs alone: the VM copy job is not in this build. */
	private static class Settings extends VMCopyService {
		public void cleanSchedule(String name) { new File(ServiceContext.getInstance().getVsphereScheduleExportConfigurationFolderPath(), name + ".xml").delete(); }
		public boolean setBackupDetails(CopyJob job) { throw new UnsupportedOperationException(); }
		public boolean setRpsDetails(CopyJob job) { throw new UnsupportedOperationException(); }
		public boolean setCopyJobDetails(CopyJob job) { throw new UnsupportedOperationException(); }
		/**
		 * The no-argument form is a no-op; only the named form removes anything.
		 */
		public void cleanSchedule() { }
		public boolean isNodePaused() { return false; }
		public void addJobNames(String uuid) { throw new UnsupportedOperationException(); }
		public String getJobName() { return "VMCopyJob"; }
		public String getJobGroupName() { return "VMCopyJobGroup"; }
		public String getTriggerName() { return "VMCopyTrigger"; }
		public String getTriggerGroupName() { return "VMCopyTriggerGroup"; }
		public JobDetail createJobDetail(String jobGroupName) { throw new UnsupportedOperationException(); }
	}
}
