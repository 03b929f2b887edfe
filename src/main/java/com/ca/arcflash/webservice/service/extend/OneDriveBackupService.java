/*
 * Keeps the OneDrive plans as XML files through PlanFileBackupService and runs their backups on a
 * Quartz scheduler that is created lazily. Every job runs OneDriveBackupJob in one group and
 * carries the plan GUID in its data. start() starts that scheduler, then rebuilds the scheduled
 * and throttle jobs of each plan on disk. Saving a plan rewrites its file, then replaces the
 * plan's "Schedule_<guid>_" jobs. Manual, makeup and retry backups are one-shot jobs with unique
 * names. Nodes with missed backups are held in a concurrent set, so each recorded miss gets at
 * most one makeup.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.backup.extend.BaseBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.OneDriveNode;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;
import com.ca.arcflash.webservice.scheduler.extend.ExtendBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.OneDriveBackupJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The OneDrive plans: kept as XML files in the OneDrive configuration folder, their backups on
 * the Quartz schedule of their weekly schedule (set going at start for the plans on disk),
 * manual, missed, skipped and retried backups, and their throttle jobs on the other scheduler.
 */
public class OneDriveBackupService extends PlanFileBackupService<OneDriveBackupConfig> {
	private static final Logger logger = Logger.getLogger(OneDriveBackupService.class);
	private static final OneDriveBackupService instance = new OneDriveBackupService();
	private static final String JOB_GROUP = "OneDriveBackupJobGroup";
	private static final int MAX_RETRY_TIMES = 3;
	/**
	 * Node UUIDs whose scheduled firing came while a backup of the node was running.
	 * isBackupJobMissed adds them and makeupMissedBackup removes them, so several misses of one
	 * node still lead to a single makeup. The set is concurrent because these calls come from
	 * scheduler threads.
	 */
	private final Set<String> missedNodes = ConcurrentHashMap.newKeySet();
	private Scheduler scheduler;

	public static OneDriveBackupService getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first callers share a single scheduler. After stop() clears
	 * the field, the next call creates a new scheduler.
	 */
	public synchronized Scheduler getScheduler() throws SchedulerException {
		if (scheduler == null)
			scheduler = createScheduler("OneDriveBackupScheduler");
		return scheduler;
	}

	/** Schedules the backups and throttles of the plans on disk. */
	public void start() throws SchedulerException {
		// The scheduler is started first, then the plans found in the folder are scheduled one by
		// one.
		getScheduler().start();
		for (String planGlobalGuid : getAllPlanGlobalGuids(getConfigFolder())) {
			OneDriveBackupConfig config = getOneDriveBackupConfig(planGlobalGuid);
			scheduleBackup(config);
			OneDriveBackupThrottleService.getInstance().updateThrottleSchedule(config.getPlanGlobalGuid());
		}
	}

	/** The other scheduler stops with the copy services that share it. */
	public synchronized void stop() throws SchedulerException {
		// shutdown(true) waits for running jobs to end. The field is then reset so that
		// getScheduler() can build a new scheduler later.
		if (scheduler != null)
			scheduler.shutdown(true);
		scheduler = null;
	}

	@Override
	protected Class<OneDriveBackupConfig> getConfigType() {
		return OneDriveBackupConfig.class;
	}

	@Override
	protected String getConfigFolder() {
		return ServiceContext.getInstance().getOneDriveConfigFolderPath();
	}

	@Override
	protected String getConfigFilePrefix() {
		return "OneDrive_";
	}

	@Override
	public List<OneDriveNode> getBackupNodeList(BaseBackupConfig config) {
		return ((OneDriveBackupConfig) config).getOneDriveNodeList();
	}

	/** Saves a plan, then schedules its backups and throttles. */
	public void saveOneDriveBackupConfig(OneDriveBackupConfig config) throws ServiceException {
		// A null config, an empty plan GUID or an empty node list is rejected before anything is
		// written or scheduled.
		if (config == null || StringUtil.isEmptyOrNull(config.getPlanGlobalGuid()) || config.getOneDriveNodeList() == null
				|| config.getOneDriveNodeList().isEmpty())
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		// A task UUID is generated only when the incoming plan has none. isContinueJob later
		// compares a job's task UUID with the one saved here.
		if (StringUtil.isEmptyOrNull(config.getPlanTaskUUID()))
			config.setPlanTaskUUID(UUID.randomUUID().toString());
		// The file is written before the jobs are rescheduled, so any job that reads the plan from
		// disk sees the new settings.
		JAXB.marshal(config, getConfigFile(config.getPlanGlobalGuid()));
		scheduleBackup(config);
		OneDriveBackupThrottleService.getInstance().scheduleBackupThrottleJob(config);
	}

	public OneDriveBackupConfig getOneDriveBackupConfig(String planGlobalGuid) {
		return getBaseBackupConfig(planGlobalGuid);
	}

	/**
	 * Returns a copy whose node list holds only the given node. The list of config itself is not
	 * replaced.
	 */
	public OneDriveBackupConfig getSingleNodeConfig(OneDriveBackupConfig config, OneDriveNode node) {
		OneDriveBackupConfig copy = ExtendServiceUtil.clone(config, OneDriveBackupConfig.class);
		ArrayList<OneDriveNode> nodes = new ArrayList<OneDriveNode>();
		nodes.add(node);
		copy.setOneDriveNodeList(nodes);
		return copy;
	}

	/**
	 * Puts the plan GUID into the caller's map, which is changed in place. Every job is built as
	 * an OneDriveBackupJob in JOB_GROUP.
	 */
	private static JobDetail jobDetail(String name, String planGlobalGuid, JobDataMap data) {
		data.put("planGlobalGuid", planGlobalGuid);
		return JobBuilder.newJob(OneDriveBackupJob.class).withIdentity(name, JOB_GROUP).usingJobData(data).build();
	}

	/** One job for each backup of the weekly schedule, repeated at its interval within its day's time range. */
	void scheduleBackup(OneDriveBackupConfig config) {
		try {
			Scheduler scheduler = getScheduler();
			// Deletes every job of the plan named with the prefix "Schedule_<guid>_". The trailing
			// underscore keeps a GUID from matching a longer one that starts with it. Manual,
			// makeup and retry jobs use other prefixes and are left alone.
			for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(JOB_GROUP)))
				if (key.getName().startsWith("Schedule_" + config.getPlanGlobalGuid() + "_"))
					scheduler.deleteJob(key);
			// A plan without a weekly schedule ends up with no scheduled jobs, because its old
			// ones were already deleted.
			if (config.getAdvanceSchedule() == null || config.getAdvanceSchedule().getDailyScheduleDetailItems() == null)
				return;
			for (DailyScheduleDetailItem day : config.getAdvanceSchedule().getDailyScheduleDetailItems()) {
				if (day.getScheduleDetailItems() == null)
					continue;
				for (int i = 0; i < day.getScheduleDetailItems().size(); i++) {
					ScheduleDetailItem item = day.getScheduleDetailItems().get(i);
					JobDataMap data = new JobDataMap();
					data.put("backupType", item.getJobType());
					data.put("jobName", WebServiceMessages.getResource("scheduledBackupJobName"));
					// For plan g, day 2, item 0 the name is "Schedule_g_2_0". The item index keeps
					// names unique within a day.
					JobDetail job = jobDetail("Schedule_" + config.getPlanGlobalGuid() + "_" + day.getDayofWeek() + "_" + i, config.getPlanGlobalGuid(), data);
					ArcserveTrigger trigger = AdvanceScheduleUtils.getTrigger(day.getDayofWeek(), item);
					// The trigger takes the job's name as its key, so each scheduled job has
					// exactly one trigger.
					trigger.setTriggerKey(new TriggerKey(job.getKey().getName(), JOB_GROUP));
					scheduler.scheduleJob(job, trigger);
				}
			}
		} catch (SchedulerException e) {
			// Failures are only logged. Jobs deleted before the failure stay deleted.
			logger.error("Failed to schedule the backups of plan " + config.getPlanGlobalGuid(), e);
		}
	}

	/**
	 * A random UUID suffix keeps repeated requests of the same kind from clashing. The trigger
	 * fires once at the current time plus delayMillis, so a delay of 0 fires as soon as possible.
	 */
	private void runNow(String name, String planGlobalGuid, JobDataMap data, long delayMillis) {
		try {
			JobDetail job = jobDetail(name + "_" + UUID.randomUUID(), planGlobalGuid, data);
			getScheduler().scheduleJob(job, TriggerBuilder.newTrigger().forJob(job).startAt(new Date(System.currentTimeMillis() + delayMillis)).build());
		} catch (SchedulerException e) {
			logger.error("Failed to start the backup of plan " + planGlobalGuid, e);
		}
	}

	/** Starts a backup of all nodes of a plan now, even when the plan is paused. */
	public void backupNow(String planGlobalGuid, int backupType, String jobName) {
		// No nodeUUID is put in the map. The manual flag marks the job as manual.
		JobDataMap data = new JobDataMap();
		data.put("backupType", backupType);
		data.put("manualFlag", true);
		data.put("jobName", jobName);
		runNow("Manual", planGlobalGuid, data, 0);
	}

	/** A scheduled backup of a node is missed while another backup of the node runs. */
	public boolean isBackupJobMissed(JobExecutionContext context, OneDriveBackupJob job) {
		// Returns false, letting the job go on, unless a job with the same identification is
		// running.
		if (!ExtendBackupJob.isJobRunning(job.getJobIndentification()))
			return false;
		logger.info("Backup of node " + job.getNodeUUID() + " fired at " + context.getFireTime() + " is missed");
		missedNodes.add(job.getNodeUUID());
		return true;
	}

	/**
	 * Uses the first plan on disk that holds the node. If no plan holds it, nothing runs.
	 */
	private void makeup(String nodeUUID, String jobName) {
		OneDriveBackupConfig config = getBaseBackupConfigByNodeUUID(nodeUUID);
		if (config == null)
			return;
		JobDataMap data = new JobDataMap();
		data.put("nodeUUID", nodeUUID);
		data.put("jobName", jobName);
		data.put("backupType", 1);
		runNow("Makeup", config.getPlanGlobalGuid(), data, 0);
	}

	public void makeupMissedBackup(String nodeUUID) {
		// remove() is true only for a recorded miss, so a node that missed nothing gets no makeup.
		if (missedNodes.remove(nodeUUID))
			makeup(nodeUUID, WebServiceMessages.getResource("makeupBackupJobName"));
	}

	/**
	 * Unlike missed backups, a skipped backup is made up with no check.
	 */
	public void makeupSkippedBackup(String nodeUUID) {
		makeup(nodeUUID, WebServiceMessages.getResource("makeupBackupJobName"));
	}

	/** Runs a failed scheduled backup again a minute later, at most MAX_RETRY_TIMES times. */
	public void retryFailedBackup(int backupType, int periodRetentionFlag, int retryTimes, long jobID, String planGlobalGuid, String nodeUUID) {
		// A retryTimes of 1, 2 or 3 is scheduled. A value of 4 or more is only logged.
		if (retryTimes > MAX_RETRY_TIMES) {
			logger.info("Backup job " + jobID + " of node " + nodeUUID + " is not retried again");
			return;
		}
		JobDataMap data = new JobDataMap();
		data.put("nodeUUID", nodeUUID);
		data.put("backupType", backupType);
		data.put("periodRetentionFlag", periodRetentionFlag);
		data.put("retriedTimes", retryTimes);
		data.put("oriJobID", jobID);
		data.put("jobName", WebServiceMessages.getResource("retryPolicyJobName"));
		// The delay comes from the system property arcflash.retryDelay, in milliseconds.
		// Long.getLong returns 60000 (one minute) when the property is absent or not a number.
		runNow("Retry", planGlobalGuid, data, Long.getLong("arcflash.retryDelay", 60000L));
	}

	/**
	 * Copies the arguments into the job argument as they are. The node goes into the D2D server
	 * fields, and the data store and policy are read from setting, which must not be null.
	 */
	public BackupJobArg generateBackupJobArg(long jobID, String jobName, long jobType, int backupType, String planGlobalGuid,
			String nodeUUID, String nodeName, int periodRetentionFlag, BackupRPSDestSetting setting, long scheduledTime,
			boolean isManual, long oriJobID, int retryTimes, Date actualScheduleTime) {
		BackupJobArg arg = new BackupJobArg();
		arg.setJobId(jobID);
		arg.setJobName(jobName);
		arg.setJobType(jobType);
		arg.setJobMethod(backupType);
		arg.setPlanGlobalGuid(planGlobalGuid);
		arg.setD2dServerUUID(nodeUUID);
		arg.setD2dServerName(nodeName);
		arg.setPeriodRetentionFlag(periodRetentionFlag);
		arg.setDataStoreUUID(setting.getRPSDataStore());
		arg.setPolicyUUID(setting.getRPSPolicyUUID());
		arg.setScheduledTime(scheduledTime);
		arg.setManual(isManual);
		arg.setOriJobID(oriJobID);
		arg.setRetryTimes(retryTimes);
		arg.setActualScheduleTime(actualScheduleTime);
		return arg;
	}

	/** The recovery point server's policy for a plan that backs up to one; null for a local destination or when the server refuses. */
	public RpsPolicy4D2D checkRPS4Backup(OneDriveBackupConfig config) throws ServiceException {
		// For the first branch, and for any exception from the server call, the result is null.
		// The failure is only logged, so callers see the same null in both cases.
		if (config.isD2dOrRPSDestType())
			return null;
		BackupRPSDestSetting setting = config.getBackupRpsDestSetting();
		try {
			return RPSServiceProxyManager.getServiceByHost(setting.getRpsHost()).getRpsPolicy4D2D(setting.getRPSPolicyUUID(), setting.getRPSDataStore());
		} catch (Exception e) {
			logger.error("The recovery point server refused the policy of plan " + config.getPlanGlobalGuid(), e);
			return null;
		}
	}

	/** A job goes on only while its plan still holds the node and was not changed since the job was made. */
	public boolean isContinueJob(String nodeUUID, String planGuid, String planGlobalGuid, String planTaskUUID) {
		// getBaseBackupConfig returns null when the file is gone or no longer holds the node.
		// String.valueOf turns a null argument into "null": a null planGuid matches a null saved
		// planGuid, but a null planTaskUUID never matches.
		OneDriveBackupConfig config = getBaseBackupConfig(planGlobalGuid, nodeUUID);
		return config != null && String.valueOf(planTaskUUID).equals(config.getPlanTaskUUID())
				&& String.valueOf(planGuid).equals(String.valueOf(config.getPlanGuid()));
	}
}
