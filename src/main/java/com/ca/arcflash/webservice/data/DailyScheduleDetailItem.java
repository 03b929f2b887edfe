/*
 * Holds the schedule and throttle lists of one day; AdvanceSchedule keeps a list of these items.
 */
package com.ca.arcflash.webservice.data;

import java.util.ArrayList;

/**
 * The backups and throttles of a day of the week (Calendar numbering: Sunday is 1).
 */
public class DailyScheduleDetailItem {
	/**
	 * The setter accepts any int; only 1 to 7 fit Calendar numbering.
	 */
	private int dayofWeek;
	/**
	 * Declared as concrete ArrayList, whereas AdvanceSchedule uses List; the setters store the
	 * list they are given, not a copy.
	 */
	private ArrayList<ScheduleDetailItem> scheduleDetailItems;
	private ArrayList<ThrottleItem> throttleItems;

	public int getDayofWeek() {
		return dayofWeek;
	}

	public void setDayofWeek(int dayofWeek) {
		this.dayofWeek = dayofWeek;
	}

	public ArrayList<ScheduleDetailItem> getScheduleDetailItems() {
		return scheduleDetailItems;
	}

	public void setScheduleDetailItems(ArrayList<ScheduleDetailItem> scheduleDetailItems) {
		this.scheduleDetailItems = scheduleDetailItems;
	}

	public ArrayList<ThrottleItem> getThrottleItems() {
		return throttleItems;
	}

	public void setThrottleItems(ArrayList<ThrottleItem> throttleItems) {
		this.throttleItems = throttleItems;
	}
}
