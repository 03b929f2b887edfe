/*
 * Keeps one Quartz job for each task and node, with one weekly trigger for each window of the
 * task's advance schedule. Each trigger passes the node, task and data store UUIDs to the service.
 * The schedules map remembers the schedule last applied to each job, so an unchanged schedule is
 * not built again. The instance is created on first use. shutdown stops the scheduler and clears
 * the instance, so the next getInstance starts a new scheduler.
 */
package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.service.schedule.trigger.DSTWeeklyTrigger;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.service.VirtualStandByService;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The weekly schedules of standby tasks: at each start time the node's conversion job is
 * submitted to the recovery point server (VirtualStandByService.startVirtualStandbyJobbyAdvanceSchedular).
 * A job per node and task; at start the schedules of the saved node scripts are set again.
 */
public class VirtualStandbySchedularManager {
	private static final Logger logger = Logger.getLogger(VirtualStandbySchedularManager.class);
	private static final String GROUP = "VSB_SCHEDULED_JOB_GROUP";
	private static VirtualStandbySchedularManager instance;
	/**
	 * Maps a job name to the schedule last applied to it; the entry is dropped on removal and when
	 * scheduling fails.
	 */
	private final Map<String, AdvanceSchedule> schedules = new ConcurrentHashMap<String, AdvanceSchedule>();
	/**
	 * In-memory store with a single worker thread, so triggers that fire together run one after
	 * another.
	 */
	private Scheduler scheduler;

	public static synchronized VirtualStandbySchedularManager getInstance() {
		if (instance == null)
			instance = new VirtualStandbySchedularManager();
		return instance;
	}

	private VirtualStandbySchedularManager() {
		try {
			scheduler = new StdSchedulerFactory(SchedularManager.getJobTemplateProperties("VsbQuartzScheduler")).getScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			logger.error("Failed to create the scheduler of standby jobs: " + e.getMessage());
		}
	}

	/** Sets the schedules of the standby tasks of the saved node scripts. */
	public void loadFromLocalPolicy() {
		// The scripts are the files VSB_CONFIG_PATH + <node> + extension, where the platform puts that path: in the
		// folder on Windows, beside it as names that begin with the path's last part elsewhere.
		File probe = new File(VirtualStandByService.VSB_CONFIG_PATH + "-").getAbsoluteFile();
		// The probe name ends in "-", and dropping that character leaves the file name prefix; if
		// the path ends in a separator, the prefix is empty and every file with the extension in
		// that folder is taken.
		String prefix = probe.getName().substring(0, probe.getName().length() - 1);
		// listFiles returns null when the folder is missing or cannot be read; the next line turns
		// that into no files.
		File[] files = probe.getParentFile().listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(VirtualStandByService.SCHEDULER_JOB_FILENAME_EXTENSION));
		for (File file : files == null ? new File[0] : files) {
			// The node UUID is the text between the prefix and the extension.
			String nodeUUID = file.getName().substring(prefix.length(), file.getName().length() - VirtualStandByService.SCHEDULER_JOB_FILENAME_EXTENSION.length());
			try {
				VirtualStandbyNodeJobScript script = VirtualStandByService.getInstance().getVirtualStandbyNodeScript(nodeUUID);
				for (VirtualStandbyPolicySetting setting : script.getVirtualStandbyPolicySettings())
					if (setting.hasAdvancedScheduler() && setting.getRecoverypointServerInfo() != null)
						addStandbySchedular(setting.getTaskUUID(), setting.getAdvanceSchedule(), nodeUUID, setting.getRecoverypointServerInfo().getDataStoreUUID());
			} catch (Exception e) {
				// A script that cannot be read is logged, and the loop goes on with the next file.
				logger.error("Failed to read the standby script " + file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The name is unique for each task and node pair; the triggers take their names from it.
	 */
	private static JobKey key(String taskUUID, String nodeUUID) {
		return new JobKey("VSB_SCHEDULER_" + taskUUID + "_" + nodeUUID, GROUP);
	}

	public synchronized void addStandbySchedular(String taskUUID, AdvanceSchedule schedule, String nodeUUID, String dataStoreUUID) {
		JobKey key = key(taskUUID, nodeUUID);
		// The new schedule is stored before the comparison; a key seen for the first time is
		// always built.
		AdvanceSchedule previous = schedules.put(key.getName(), schedule);
		// The same windows in a different order count as a change, because the comparison keeps
		// the order of days and windows.
		if (previous != null && SchedularManager.getInstance().isSchedulerSame(previous, schedule))
			return;
		try {
			// Deleting the job also deletes its old triggers, so windows dropped from the schedule
			// stop firing; a key with no job is not an error.
			scheduler.deleteJob(key);
			// The job must be durable because it is added before it has any trigger; Quartz
			// rejects a non-durable job added alone.
			JobDetail job = JobBuilder.newJob(VirtualStandbyScheduledJob.class).withIdentity(key).storeDurably()
					.usingJobData("taskUUID", taskUUID).usingJobData("nodeUUID", nodeUUID).usingJobData("dataStoreUUID", dataStoreUUID).build();
			scheduler.addJob(job, true);
			// Keeps trigger names unique across all days: two Monday windows and one Tuesday
			// window give _0, _1 and _2.
			int number = 0;
			for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems())
				for (ScheduleDetailItem item : day.getScheduleDetailItems() == null ? new ArrayList<ScheduleDetailItem>() : day.getScheduleDetailItems()) {
					DSTWeeklyTrigger trigger = new DSTWeeklyTrigger(item.getStartTime().getHour(), item.getStartTime().getMinute(),
							item.getEndTime().getHour(), item.getEndTime().getMinute(), day.getDayofWeek());
					trigger.setName(key.getName() + "_" + number++);
					trigger.setGroup(GROUP);
					trigger.setJobName(key.getName());
					trigger.setJobGroup(GROUP);
					scheduler.scheduleJob(trigger);
				}
		} catch (SchedulerException e) {
			// Dropping the entry makes the next call with the same schedule build it again instead
			// of skipping it; that call's deleteJob also clears any triggers already added.
			schedules.remove(key.getName());
			logger.error("Failed to schedule the standby task " + taskUUID + " of " + nodeUUID + ": " + e.getMessage());
		}
	}

	public synchronized void removeStandbySchedular(String taskUUID, String nodeUUID, String dataStoreUUID) {
		JobKey key = key(taskUUID, nodeUUID);
		// Removed first, so a later add rebuilds the job even with an identical schedule.
		schedules.remove(key.getName());
		try {
			scheduler.deleteJob(key);
		} catch (SchedulerException e) {
			logger.error("Failed to remove the schedule of " + taskUUID + ": " + e.getMessage());
		}
	}

	/** Now lies in one of the schedule's windows (a task without windows always runs). */
	public boolean isInScheduledTimeRange(AdvanceSchedule schedule) {
		return ArSchedulerManager.getInstance().isInTimeRange(schedule);
	}

	public synchronized void shutdown() {
		try {
			scheduler.shutdown();
		} catch (SchedulerException e) {
			logger.error("Failed to stop the scheduler of standby jobs: " + e.getMessage());
		}
		// A Quartz scheduler that has been shut down cannot be started again, so the next
		// getInstance builds a new manager.
		instance = null;
	}

	/** The start of a node's standby job by its schedule. */
	public static class VirtualStandbyScheduledJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			JobDataMap data = context.getMergedJobDataMap();
			// These values are the ones stored with usingJobData when the job was added.
			VirtualStandByService.getInstance().startVirtualStandbyJobbyAdvanceSchedular(data.getString("nodeUUID"), data.getString("taskUUID"),
					data.getString("dataStoreUUID"));
		}
	}
}
