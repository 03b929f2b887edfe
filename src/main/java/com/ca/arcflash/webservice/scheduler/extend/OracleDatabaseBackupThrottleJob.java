package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.OracleDatabaseBackupService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Pushes the throttle that the schedule of an Oracle database plan sets now to the running jobs of its nodes.
 */
public class OracleDatabaseBackupThrottleJob extends ExtendBackupThrottleJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		pushThrottling(OracleDatabaseBackupService.getInstance());
	}
}
