/*
 * Supplies the SharePoint-specific pieces that the inherited backup throttle service needs for
 * each plan. It looks up the plan's advance schedule from the SharePoint backup configuration and
 * builds throttle job details around SharePointBackupThrottleJob. It names each throttle job after
 * the plan and deletes that job from the scheduler on request. The scheduler is the "other"
 * scheduler of SharePointBackupService, taken and started when the instance is built.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupThrottleJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

public class SharePointBackupThrottleService extends ExtendBackupThrottleService
{
	private static final Logger logger = Logger.getLogger(SharePointBackupThrottleService.class);
	protected static final String SharePoint_BACKUP_THROTTLE_JOB_NAME = "SharePointBackupThrottleJob";
	/**
	 * Created eagerly, so the constructor, and with it the SharePointBackupService lookup and
	 * scheduler start, runs when this class is first loaded.
	 */
	private static SharePointBackupThrottleService INSTANCE = new SharePointBackupThrottleService();

	public SharePointBackupThrottleService()
	{
		try
		{
			// The inherited scheduler field is shared with SharePointBackupService rather than
			// owned here, so starting it affects jobs of both services.
			scheduler = SharePointBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		}
		catch (SchedulerException e)
		{
			// A start failure is only logged, so the instance is still created and later
			// scheduling calls run against whatever scheduler was assigned.
			logger.error(e.getMessage() == null ? e: e.getMessage());
		}
	}

	public synchronized static SharePointBackupThrottleService getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid)
	{
		BaseBackupConfig backupConfig = SharePointBackupService.getInstance().getSharePointBackupConfig(planGlobalGuid);
		// A plan with no SharePoint backup config has no schedule, so callers get null instead of
		// an exception.
		if(backupConfig == null)
			return null;
				
		return backupConfig.getAdvanceSchedule();
	}

	@Override
	protected JobDetail getJobDetail(String planGlobalGuid)
	{
		return getJobDetail(planGlobalGuid, SharePointBackupThrottleJob.class);
	}

	@Override
	protected String getThrottleJobName(String planGlobalGuid) {
		// One job per plan: GUID "p1" yields "SharePointBackupThrottleJob_p1", which unschedule
		// reuses as the job key name.
		return SharePoint_BACKUP_THROTTLE_JOB_NAME + "_" + planGlobalGuid;
	}

	@Override
	protected void unschedule(String planGlobalGuid) 
	{
		try 
		{
			// Quartz deleteJob also removes the job's triggers and returns false rather than
			// throwing when no such job exists in this group.
			scheduler.deleteJob(new JobKey(getThrottleJobName(planGlobalGuid), "BackupThrottleJobGroup" ));
		} 
		catch (SchedulerException e) 
		{
			logger.error("Failed to delete job: " + getThrottleJobName(planGlobalGuid));
		}
	}

}
