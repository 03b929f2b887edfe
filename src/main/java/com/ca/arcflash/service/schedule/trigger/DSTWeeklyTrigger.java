package com.ca.arcflash.service.schedule.trigger;

import java.text.ParseException;

import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * Fires once a week at a local start time (kept across daylight saving changes); the end time
 * closes the window the job may run in.
 */
public class DSTWeeklyTrigger extends CronTriggerImpl {
	private static final long serialVersionUID = 1L;
	private final int endHour;
	private final int endMinute;

	/** dayOfWeek as java.util.Calendar numbers it: 1 Sunday ... 7 Saturday. */
	public DSTWeeklyTrigger(int startHour, int startMinute, int endHour, int endMinute, int dayOfWeek) {
		this.endHour = endHour;
		this.endMinute = endMinute;
		try {
			setCronExpression("0 " + startMinute + " " + startHour + " ? * " + dayOfWeek);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}
}
