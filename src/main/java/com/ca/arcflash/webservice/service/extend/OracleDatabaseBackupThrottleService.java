/*
 * Runs throttle jobs for Oracle database backup plans on the scheduler it shares with
 * OracleDatabaseBackupService, and reads each plan's advance schedule from that service's stored
 * config. Its overrides supply the schedule, job detail and job name for a plan and remove that
 * plan's job, each keyed by the plan's global GUID.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.OracleDatabaseBackupThrottleJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

/**
 * Schedules the backup throttle jobs of Oracle database backup plans.
 */
public class OracleDatabaseBackupThrottleService extends ExtendBackupThrottleService {
	
	private static final Logger  logger = Logger.getLogger(OracleDatabaseBackupThrottleService.class);
	protected static final String ORACLE_DATABASE_BACKUP_THROTTLE_JOB_NAME = "OracleDatabaseBackupThrottleJob";
	/**
	 * Created eagerly when the class loads, so the constructor's scheduler start also happens
	 * then.
	 */
	private static OracleDatabaseBackupThrottleService INSTANCE = new OracleDatabaseBackupThrottleService();
	
	public OracleDatabaseBackupThrottleService(){
		// Takes the other scheduler of OracleDatabaseBackupService and starts it. A
		// SchedulerException is only logged, so construction never fails because of it.
		try {
			scheduler = OracleDatabaseBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			logger.error(e.getMessage()==null?e:e.getMessage());
		}
	}
	
	public synchronized static OracleDatabaseBackupThrottleService getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid)
	{
		BaseBackupConfig backupConfig = OracleDatabaseBackupService.getInstance().getOracleDatabaseBackupConfig(planGlobalGuid);
		// A plan with no stored config gives no schedule.
		if( backupConfig == null )
		{
			return null;
		}
		return backupConfig.getAdvanceSchedule();
	}

	@Override
	protected JobDetail getJobDetail(String planGlobalGuid)
	{
		return getJobDetail(planGlobalGuid,OracleDatabaseBackupThrottleJob.class);
	}

	@Override
	protected String getThrottleJobName(String planGlobalGuid)
	{
		// Example: plan GUID g1 gives OracleDatabaseBackupThrottleJob_g1; unschedule deletes the
		// job under this exact name.
		return new StringBuilder(ORACLE_DATABASE_BACKUP_THROTTLE_JOB_NAME).append("_").append(planGlobalGuid).toString();
	}

	@Override
	protected void unschedule(String planGlobalGuid)
	{
		try {
			// Deletes the job named by getThrottleJobName in group BackupThrottleJobGroup. A
			// SchedulerException is logged with the job name only, not the exception.
			scheduler.deleteJob(new JobKey(getThrottleJobName(planGlobalGuid), "BackupThrottleJobGroup"));
		} catch (SchedulerException e) {
			logger.error(new StringBuilder().append("Failed to delete job: ").append(getThrottleJobName(planGlobalGuid)).toString());
		}
	}
}
