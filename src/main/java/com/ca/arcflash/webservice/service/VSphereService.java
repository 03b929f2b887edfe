/*
 * Stores host-based VM backup settings as one XML file per VM or group, named by instance UUID in
 * the vSphere configuration folder. It reads those settings back to build a job script for each
 * backup and fires each group's backup through a Quartz scheduler. saveVSphereBackupConfiguration
 * and saveBackupConfiguration write the files that getBackupConfiguration reads, and
 * detachVSpherePolicy removes both a VM's file and its scheduled job. start, stop and
 * cleanSchedule share the scheduler field under the instance lock.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.scheduler.SchedularManager;
import com.ca.arcflash.webservice.scheduler.VSphereBackupJob;
import com.ca.arcflash.webservice.service.internal.VSphereBackupConfigurationXMLDAO;

import java.io.File;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Host-based backups of VMs (vSphere, Hyper-V, AHV): the settings of each VM and VM group, one
 * file each in the vSphere configuration folder, and the hourly job of each group.
 */
public class VSphereService extends BaseService {
	private static final Logger logger = Logger.getLogger(VSphereService.class);
	private static final VSphereService instance = new VSphereService();
	private final VSphereBackupConfigurationXMLDAO dao = new VSphereBackupConfigurationXMLDAO();
	/**
	 * Null before start and after stop; while it is null, cleanSchedule does nothing.
	 */
	private Scheduler scheduler;

	public static VSphereService getInstance() {
		return instance;
	}

	private File file(String instanceUUID) {
		return new File(ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath(), instanceUUID + ".xml");
	}

	public VMBackupConfiguration getBackupConfiguration(String instanceUUID) throws ServiceException {
		File file = file(instanceUUID);
		// isFile is used, so a folder with that name also counts as missing settings; the instance
		// UUID becomes the message argument of the error.
		if (!file.isFile())
			throw generateAxisFault(FlashServiceErrorCode.VSphere_ConfigurationNotFound, new Object[] { instanceUUID });
		return dao.get(file);
	}

	public VMBackupConfiguration getVMBackupConfiguration(VirtualMachine vm) throws ServiceException {
		return getBackupConfiguration(vm.getVmInstanceUUID());
	}

	/** Saves the settings of one VM, where getBackupConfiguration reads them. */
	public void saveBackupConfiguration(String instanceUUID, VMBackupConfiguration configuration) {
		dao.save(configuration, file(instanceUUID));
	}

	public int getRetentionValue(String identity) {
		return BackupService.getInstance().getRetentionValue(identity);
	}

	/** Saves the settings of each VM of the plan. */
	public void saveVSphereBackupConfiguration(VSphereBackupConfiguration plan) throws ServiceException {
		// Each VM gets a fresh configuration carrying the plan's name and GUID and replaces any
		// earlier file for the same instance UUID.
		for (BackupVM vm : plan.getBackupVMList()) {
			VMBackupConfiguration configuration = new VMBackupConfiguration();
			configuration.setPlanName(plan.getPlanName());
			configuration.setPlanGUID(plan.getPlanUUID());
			configuration.setBackupVM(vm);
			dao.save(configuration, file(vm.getInstanceUUID()));
		}
	}

	/** Takes the plan off the VMs: their settings and schedules. */
	public void detachVSpherePolicy(VirtualMachine[] vms) throws ServiceException {
		for (VirtualMachine vm : vms) {
			// The scheduled job is dropped before the file is deleted; a file that is already gone
			// makes delete return false without an error.
			cleanSchedule(vm.getVmInstanceUUID());
			file(vm.getVmInstanceUUID()).delete();
		}
	}

	/** Starts a backup of the VM with its saved settings; 0 when it started. */
	public long backupVM(int jobMethod, String jobName, VirtualMachine vm, boolean isAutoProtection, String launcherUUID, int jobID,
			int periodRetentionFlag, boolean isManual) throws ServiceException {
		VMBackupConfiguration configuration = getVMBackupConfiguration(vm);
		BackupVM backupVM = configuration.getBackupVM();
		JJobScript script = new JJobScript();
		script.setUlJobID(jobID);
		script.setUsJobType(7);
		script.setUsJobMethod(jobMethod);
		script.setPwszComments(jobName);
		script.setVmInstanceUUID(backupVM.getInstanceUUID());
		script.setPwszNodeName(backupVM.getVmName());
		script.setPwszPlanGUID(configuration.getPlanGUID());
		script.setDestinationPath(backupVM.getDestination());
		script.setPwszDestUserName(backupVM.getDesUsername());
		script.setPwszDestPassword(backupVM.getDesPassword());
		script.setPeriodRetentionFlag(periodRetentionFlag);
		// Auto-protected VMs are launched under their group's instance UUID; other VMs use the
		// launcherUUID the caller passes in.
		script.setLauncherInstanceUUID(isAutoProtection ? backupVM.getGroupInstanceUUID() : launcherUUID);
		logger.info((isManual ? "Manual " : "Scheduled ") + jobName);
		return BackupService.getInstance().backup(script);
	}

	/** Schedules the hourly job of each saved VM group, the first at once. */
	public synchronized void start() throws SchedulerException {
		// Each call builds the scheduler from the "VSphereScheduler" job template properties.
		scheduler = new StdSchedulerFactory(SchedularManager.getJobTemplateProperties("VSphereScheduler")).getScheduler();
		scheduler.start();
		File[] files = new File(ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath()).listFiles();
		// listFiles returns null when the folder cannot be listed, and that case becomes an empty
		// loop.
		for (File file : files == null ? new File[0] : files) {
			BackupVM group;
			try {
				group = dao.get(file).getBackupVM();
			} catch (RuntimeException e) {
				logger.error("Unreadable backup settings " + file, e);
				continue;
			}
			// Per-VM files share this folder, and only group settings get a job.
			if (group == null || !group.isGroupConfig())
				continue;
			VirtualMachine vm = new VirtualMachine();
			vm.setVmInstanceUUID(group.getInstanceUUID());
			vm.setVmName(group.getVmName());
			// The job is keyed by the group's instance UUID in the default group, which is the
			// same key cleanSchedule deletes.
			JobDetail job = JobBuilder.newJob(VSphereBackupJob.class).withIdentity(group.getInstanceUUID()).build();
			job.getJobDataMap().put("vm", vm);
			job.getJobDataMap().put("jobType", Integer.valueOf(1));
			// Runs at once and then every hour with no end.
			scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow()
					.withSchedule(SimpleScheduleBuilder.repeatHourlyForever()).build());
		}
	}

	public synchronized void stop() throws SchedulerException {
		if (scheduler != null)
			scheduler.shutdown(true);
		scheduler = null;
	}

	/** Removes the scheduled job of the VM or group. */
	public synchronized void cleanSchedule(String instanceUUID) {
		try {
			// Before start or after stop there is no scheduler, so there is no job to remove.
			if (scheduler != null)
				scheduler.deleteJob(new JobKey(instanceUUID));
		} catch (SchedulerException e) {
			// A failure is only logged, so detachVSpherePolicy still goes on to delete the
			// settings file.
			logger.error("Failed to remove the schedule of " + instanceUUID, e);
		}
	}
}
