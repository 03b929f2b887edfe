/*
 * Groups a plan's four period backups, daily, weekly, monthly and annual, each a
 * PeriodScheduleItem, under one enabled flag. The class only holds them and does not check that
 * the flag and the items agree.
 */
package com.ca.arcflash.webservice.data;

/**
 * The daily, weekly, monthly and annual backups of a plan.
 */
public class PeriodSchedule {
	/**
	 * Defaults to false, and nothing here stops the four items being set while it stays false.
	 */
	private boolean enabled;
	private PeriodScheduleItem daySchedule;
	private PeriodScheduleItem weekSchedule;
	private PeriodScheduleItem monthSchedule;
	private PeriodScheduleItem annualSchedule;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public PeriodScheduleItem getDaySchedule() {
		return daySchedule;
	}

	public void setDaySchedule(PeriodScheduleItem daySchedule) {
		this.daySchedule = daySchedule;
	}

	public PeriodScheduleItem getWeekSchedule() {
		return weekSchedule;
	}

	public void setWeekSchedule(PeriodScheduleItem weekSchedule) {
		this.weekSchedule = weekSchedule;
	}

	public PeriodScheduleItem getMonthSchedule() {
		return monthSchedule;
	}

	public void setMonthSchedule(PeriodScheduleItem monthSchedule) {
		this.monthSchedule = monthSchedule;
	}

	public PeriodScheduleItem getAnnualSchedule() {
		return annualSchedule;
	}

	public void setAnnualSchedule(PeriodScheduleItem annualSchedule) {
		this.annualSchedule = annualSchedule;
	}
}
