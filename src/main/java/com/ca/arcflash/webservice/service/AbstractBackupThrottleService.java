/*
 * Turns a plan's weekly throttle ranges into Quartz cron triggers on one job.
 * updateThrottleSchedule drops the plan's old schedule, then, when the plan has throttle ranges,
 * adds a trigger at each range's start and at its end unless that end is midnight. Job and
 * triggers are registered together, replacing stored ones.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.service.schedule.util.AdvanceScheduleUtils;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.ThrottleItem;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Throttle jobs of the plans: one job a plan, fired at the start and at the end of each throttle
 * time range of its weekly schedule.
 */
public abstract class AbstractBackupThrottleService extends BaseService {
	private static final Logger logger = Logger.getLogger(AbstractBackupThrottleService.class);
	protected Scheduler scheduler;

	protected abstract AdvanceSchedule getAdvanceSchedule(String planGlobalGuid);

	protected abstract JobDetail getJobDetail(String planGlobalGuid);

	protected abstract String getThrottleJobName(String planGlobalGuid);

	protected abstract void unschedule(String planGlobalGuid);

	/** Schedules the throttle job of a saved plan again, or drops it when the plan has no throttle. */
	public void updateThrottleSchedule(String planGlobalGuid) {
		// Unscheduling comes first, so a plan whose throttle was removed keeps no old triggers.
		unschedule(planGlobalGuid);
		AdvanceSchedule schedule = getAdvanceSchedule(planGlobalGuid);
		if (hasSchedule(schedule))
			schedule(getJobDetail(planGlobalGuid), schedule);
	}

	protected boolean hasSchedule(AdvanceSchedule schedule) {
		return AdvanceScheduleUtils.hasThrottleSchedule(schedule);
	}

	protected void schedule(JobDetail jobDetail, AdvanceSchedule schedule) {
		Set<Trigger> triggers = new HashSet<Trigger>();
		for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems()) {
			if (day.getThrottleItems() == null)
				continue;
			for (ThrottleItem item : day.getThrottleItems()) {
				triggers.add(trigger(jobDetail, day.getDayofWeek(), item.getStartTime().getHour(), item.getStartTime().getMinute()));
				// An end of 00:00, or an hour of 24 or more, gets no trigger. A Monday range
				// 08:00–18:00 gives Monday triggers at 08:00 and 18:00; one of 20:00–00:00 gives
				// only 20:00.
				if (item.getEndTime().getHour() < 24 && !(item.getEndTime().getHour() == 0 && item.getEndTime().getMinute() == 0))
					triggers.add(trigger(jobDetail, day.getDayofWeek(), item.getEndTime().getHour(), item.getEndTime().getMinute()));
			}
		}
		try {
			// With replace set to true, a job or trigger already stored under the same key is
			// overwritten. A failure is only logged, leaving the plan unscheduled.
			scheduler.scheduleJob(jobDetail, triggers, true);
		} catch (SchedulerException e) {
			logger.error("Failed to schedule " + jobDetail.getKey(), e);
		}
	}

	/**
	 * The day number is passed to cron unchanged. Quartz counts 1 as Sunday, as
	 * Calendar.DAY_OF_WEEK does, which the throttle job compares against. Triggers are named by
	 * day, hour and minute, so two at the same moment share one name.
	 */
	private static Trigger trigger(JobDetail jobDetail, int dayOfWeek, int hour, int minute) {
		return TriggerBuilder.newTrigger().forJob(jobDetail)
				.withIdentity(jobDetail.getKey().getName() + "_" + dayOfWeek + "_" + hour + "_" + minute, jobDetail.getKey().getGroup())
				.withSchedule(CronScheduleBuilder.atHourAndMinuteOnGivenDaysOfWeek(hour, minute, dayOfWeek)).build();
	}
}
