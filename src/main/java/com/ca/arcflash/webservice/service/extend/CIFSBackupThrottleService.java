/*
 * Supplies the CIFS parts of backup throttle scheduling: where a plan's advance schedule comes
 * from, which job class runs, and the per-plan job key. The base class builds and schedules the
 * job from these. unschedule deletes the job by the same name and group, so the two must stay in
 * step. One shared instance runs on the CIFS backup service's other scheduler, which the
 * constructor also starts.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.CIFSBackupThrottleJob;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

public class CIFSBackupThrottleService extends ExtendBackupThrottleService {

	private static final Logger logger = Logger.getLogger(CIFSBackupThrottleService.class);

	protected static final String CIFS_BACKUP_THROTTLE_JOB_NAME = "CIFSBackupThrottleJob";

	private static CIFSBackupThrottleService INSTANCE = new CIFSBackupThrottleService();

	public CIFSBackupThrottleService() {

		try {
			// A start failure is only logged; the scheduler field stays assigned and the instance
			// is still created.
			scheduler = CIFSBackupService.getInstance().getOtherScheduler();
			scheduler.start();
		} catch (SchedulerException e) {

			logger.error(e.getMessage() == null ? e : e.getMessage());
		}
	}

	public static synchronized CIFSBackupThrottleService getInstance() {
		return INSTANCE;
	}

	@Override
	protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid) {
		BaseBackupConfig backupConfig = CIFSBackupService.getInstance().getCIFSBackupConfig(planGlobalGuid);
		if (backupConfig == null) {
			return null;
		}

		return backupConfig.getAdvanceSchedule();
	}

	@Override
	protected JobDetail getJobDetail(String planGlobalGuid) {
		return getJobDetail(planGlobalGuid, CIFSBackupThrottleJob.class);
	}

	@Override
	protected String getThrottleJobName(String planGlobalGuid) {
		// For plan guid abc the name is CIFSBackupThrottleJob_abc, giving one throttle job per
		// plan.
		return CIFS_BACKUP_THROTTLE_JOB_NAME + "_" + planGlobalGuid;
	}

	@Override
	protected void unschedule(String planGlobalGuid) {
		try {

			// This group must match the one the base class uses when it builds the job detail, or
			// the delete finds nothing.
			JobKey jobKey = new JobKey(getThrottleJobName(planGlobalGuid), "BackupThrottleJobGroup");
			scheduler.deleteJob(jobKey);
		} catch (SchedulerException e) {
			logger.error("Failed to delete job: " + getThrottleJobName(planGlobalGuid));

		}

	}

}
