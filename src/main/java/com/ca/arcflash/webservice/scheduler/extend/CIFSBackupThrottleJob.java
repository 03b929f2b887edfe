package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.CIFSBackupService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Pushes the throttle that the schedule of a CIFS share plan sets now to the running jobs of its nodes.
 */
public class CIFSBackupThrottleJob extends ExtendBackupThrottleJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		pushThrottling(CIFSBackupService.getInstance());
	}
}
