package com.ca.arcflash.webservice.scheduler.extend;

import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Pushes the throttle that the schedule of a SharePoint Online plan sets now to the running jobs of its nodes.
 */
public class SharePointBackupThrottleJob extends ExtendBackupThrottleJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		super.execute(context);
		pushThrottling(SharePointBackupService.getInstance());
	}
}
