package com.ca.arcflash.service.schedule.trigger;

import java.text.ParseException;

import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * Fires once a week at a local start time (kept across daylight saving changes). The end time of
 * the window is the schedule's; the jobs check it (isInTimeRange), the trigger does not.
 */
public class DSTWeeklyTrigger extends CronTriggerImpl {
	private static final long serialVersionUID = 1L;

	/** dayOfWeek as java.util.Calendar numbers it: 1 Sunday ... 7 Saturday. */
	public DSTWeeklyTrigger(int startHour, int startMinute, int endHour, int endMinute, int dayOfWeek) {
		try {
			setCronExpression("0 " + startMinute + " " + startHour + " ? * " + dayOfWeek);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
