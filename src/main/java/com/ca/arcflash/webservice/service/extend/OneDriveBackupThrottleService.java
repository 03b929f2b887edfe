/*
 * Connects the generic backup throttle behaviour to OneDrive plans. Each plan's advance schedule
 * is read from its OneDrive backup configuration, and its throttle job runs
 * OneDriveBackupThrottleJob. The job is named from the plan guid, and the same name is used to
 * delete it. All of this runs on the scheduler borrowed from OneDriveBackupService and started
 * when the singleton is built.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupThrottleJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

public class OneDriveBackupThrottleService extends ExtendBackupThrottleService {
	private static final Logger logger = Logger
			.getLogger(OneDriveBackupThrottleService.class);

	protected static final String OneDrive_BACKUP_THROTTLE_JOB_NAME = "OneDriveBackupThrottleJob";

	/**
	 * Created eagerly at class load, so the scheduler is fetched and started the first time this
	 * class is used.
	 */
	private static OneDriveBackupThrottleService INSTANCE = new OneDriveBackupThrottleService();

	public OneDriveBackupThrottleService() {
		try {
			this.scheduler = OneDriveBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			// A start failure is only logged, so construction never throws SchedulerException.
			logger.error((e.getMessage() == null) ? e : e.getMessage());
		}
	}
	
	public static synchronized OneDriveBackupThrottleService getInstance() {
		return INSTANCE;
	}
	
	@Override
	protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid) {
		BaseBackupConfig backupConfig = OneDriveBackupService.getInstance()
        		.getOneDriveBackupConfig(planGlobalGuid);
		// A plan with no OneDrive config gets a null schedule rather than an exception.
		if (backupConfig == null) {
			return null;
		}
		return backupConfig.getAdvanceSchedule();
	}
	
	@Override
	protected JobDetail getJobDetail(String planGlobalGuid) {
		return getJobDetail(planGlobalGuid, OneDriveBackupThrottleJob.class);
	}

	
	@Override
	protected String getThrottleJobName(String planGlobalGuid) {
		// For guid "g1" this gives "OneDriveBackupThrottleJob_g1"; unschedule rebuilds this same
		// name to find the job.
		return new StringBuilder(OneDrive_BACKUP_THROTTLE_JOB_NAME).append(
				"_").append(planGlobalGuid).toString();
	}
	
	@Override
	protected void unschedule(String planGlobalGuid) {
		try {
			// Deletes by this name in the fixed group; a SchedulerException is logged with the job
			// name and not rethrown.
			scheduler.deleteJob(new JobKey(getThrottleJobName(planGlobalGuid),
					"BackupThrottleJobGroup"));
		} catch (SchedulerException e) {
				logger.error(new StringBuilder("Failed to delete job: ").append(
						getThrottleJobName(planGlobalGuid)).toString());
		}
	}
}
