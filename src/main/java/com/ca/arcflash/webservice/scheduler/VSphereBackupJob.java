package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.service.ServiceException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** The scheduled job of a VM group: auto-protection discovery, then backups of the group's VMs. */
public class VSphereBackupJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			VSPhereJobLauncherForGroupOrSingleVM.startBackendCheckingThread(context);
		} catch (ServiceException e) {
			throw new JobExecutionException(e);
		}
	}
}
