/*
 * Turns a plan's advanced schedule into Quartz daily-interval triggers, one per schedule item, in
 * day order and then item order, and tells whether any day carries throttle items.
 */
package com.ca.arcflash.service.schedule.util;

import com.ca.arcflash.service.schedule.trigger.ArcserveTrigger;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.quartz.DateBuilder.IntervalUnit;
import org.quartz.TimeOfDay;

/**
 * Triggers made from the advanced schedule of a plan.
 */
public class AdvanceScheduleUtils {

	/** A trigger for each item of each day: from its start to its end (00:00 is the day's end), every interval minutes. */
	public static List<ArcserveTrigger> getCopyTriggers(AdvanceSchedule schedule) {
		List<ArcserveTrigger> triggers = new ArrayList<ArcserveTrigger>();
		// No schedule or no days gives an empty list, not null.
		if (schedule == null || schedule.getDailyScheduleDetailItems() == null)
			return triggers;
		for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems()) {
			if (day.getScheduleDetailItems() == null)
				continue;
			for (ScheduleDetailItem item : day.getScheduleDetailItems())
				triggers.add(getTrigger(day.getDayofWeek(), item));
		}
		return triggers;
	}

	public static ArcserveTrigger getTrigger(int dayOfWeek, ScheduleDetailItem item) {
		// An absent end, or one equal to BEGINNING_OF_DAY, runs the window to END_OF_DAY.
		DayTime end = item.getEndTime() == null || item.getEndTime().equals(DayTime.BEGINNING_OF_DAY) ? DayTime.END_OF_DAY : item.getEndTime();
		ArcserveTrigger trigger = new ArcserveTrigger();
		// Quartz reads day numbers as java.util.Calendar does: 1 Sunday to 7 Saturday.
		trigger.setDaysOfWeek(Collections.singleton(dayOfWeek));
		trigger.setStartTimeOfDay(new TimeOfDay(item.getStartTime().getHour(), item.getStartTime().getMinute()));
		// TimeOfDay takes hours 0 to 23, so an end at hour 24 or later becomes 23:59:59.
		trigger.setEndTimeOfDay(end.getHour() >= 24 ? new TimeOfDay(23, 59, 59) : new TimeOfDay(end.getHour(), end.getMinute()));
		trigger.setRepeatIntervalUnit(IntervalUnit.MINUTE);
		// An interval of 0 or less becomes 1, so 0 fires every minute.
		trigger.setRepeatInterval(Math.max(item.getInterval(), 1));
		// Starting now keeps the trigger from firing for times already past; it leaves here
		// without a key.
		trigger.setStartTime(new Date());
		return trigger;
	}

	public static boolean hasThrottleSchedule(AdvanceSchedule schedule) {
		if (schedule == null || schedule.getDailyScheduleDetailItems() == null)
			return false;
		// Only throttle items count; a day with schedule items but none for throttling gives
		// false.
		for (DailyScheduleDetailItem day : schedule.getDailyScheduleDetailItems())
			if (day.getThrottleItems() != null && !day.getThrottleItems().isEmpty())
				return true;
		return false;
	}
}
