/*
 * Shared base for extended-node throttle services. Subclasses name the per-plan job and supply its
 * schedule, while this class builds the Quartz job detail. For a valid config,
 * scheduleBackupThrottleJob first removes any existing job for the plan, then schedules a new one
 * only when the plan has an advance schedule.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.scheduler.extend.ExtendBackupThrottleJob;
import com.ca.arcflash.webservice.service.AbstractBackupThrottleService;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;

public abstract class ExtendBackupThrottleService extends AbstractBackupThrottleService {

	private static final Logger logger = Logger.getLogger(ExtendBackupThrottleService.class);

	@Override
	abstract protected AdvanceSchedule getAdvanceSchedule(String planGlobalGuid);

	@Override
	abstract protected JobDetail getJobDetail(String planGlobalGuid);

	protected JobDetail getJobDetail(String planGlobalGuid, Class<? extends ExtendBackupThrottleJob> jobType) {

		// Durable storage keeps the detail in the scheduler even while it has no trigger. The plan
		// guid reaches the job through its data map.
		return JobBuilder.newJob(//
				jobType)//
				.withIdentity(getThrottleJobName(planGlobalGuid), //
						"BackupThrottleJobGroup") //
				.storeDurably(true) //
				.usingJobData("planGlobalGuid", planGlobalGuid) //
				.build();
	}

	@Override
	abstract protected String getThrottleJobName(String planGlobalGuid);

	@Override
	abstract protected void unschedule(String planGlobalGuid);

	protected void scheduleBackupThrottleJob(BaseBackupConfig backupConfig) {

		// An empty guid would give a job name with no plan in it, so nothing is scheduled or
		// removed.
		if (backupConfig == null || StringUtil.isEmptyOrNull(backupConfig.getPlanGlobalGuid())) {

			logger.error("Invalid parameter: BackupConfig or PlanGlobalGuid is null.");
			return;
		}

		logger.info("Schedule backup throttle job for plan " + backupConfig.getPlanGlobalGuid());

		AdvanceSchedule schedule = backupConfig.getAdvanceSchedule();

		// A plan saved without a throttle schedule keeps no throttle job from an earlier save.
		if (!hasSchedule(schedule)) {

			logger.info("There is no Throttle Schedule. No need to schedule backup throttle job.");
			unschedule(backupConfig.getPlanGlobalGuid());
			return;
		}

		// Removing first frees the job key, since Quartz rejects storing a new job under a key
		// that already exists.
		unschedule(backupConfig.getPlanGlobalGuid());

		schedule(getJobDetail(backupConfig.getPlanGlobalGuid()), schedule);

	}

}
