package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * What the agent's Quartz schedulers share: their settings and the comparison of schedules.
 */
public class SchedularManager {
	private static final SchedularManager instance = new SchedularManager();

	public static SchedularManager getInstance() {
		return instance;
	}

	/** The settings of an in-memory Quartz scheduler of the name. */
	public static Properties getJobTemplateProperties(String schedulerName) {
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", schedulerName);
		p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		p.setProperty("org.quartz.threadPool.threadCount", "1");
		p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		return p;
	}

	/** Both schedules run the same jobs on the same days at the same times. */
	public boolean isSchedulerSame(AdvanceSchedule a, AdvanceSchedule b) {
		return describe(a).equals(describe(b));
	}

	private static List<String> describe(AdvanceSchedule schedule) {
		List<String> items = new ArrayList<String>();
		if (schedule == null || schedule.getDailyScheduleDetailItems() == null)
			return items;
		for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems())
			if (day.getScheduleDetailItems() != null)
				for (ScheduleDetailItem item : day.getScheduleDetailItems())
					items.add(day.getDayofWeek() + " " + item.getStartTime().getHour() + ":" + item.getStartTime().getMinute() + "-"
							+ item.getEndTime().getHour() + ":" + item.getEndTime().getMinute() + " " + item.getInterval() + " " + item.getJobType());
		return items;
	}
}
