package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.Office365BackupService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Pushes the throttle that the schedule of an Exchange Online plan sets now to the running jobs of its nodes.
 */
public class Office365BackupThrottleJob extends ExtendBackupThrottleJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		pushThrottling(Office365BackupService.getInstance());
	}
}
