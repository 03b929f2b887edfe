/*
 * A plain bean holding the per-day items and the period schedule. periodEnabled and periodSchedule
 * are set independently, so either can be set without the other.
 */
package com.ca.arcflash.webservice.data;

import java.util.List;

/**
 * The weekly schedule of a plan: backups and throttles per day, and its period backups.
 */
public class AdvanceSchedule {
	/**
	 * Set apart from periodSchedule. BackupInformationSummary carries its own periodEnabled, which
	 * can differ from this one.
	 */
	private boolean periodEnabled;
	private List<DailyScheduleDetailItem> dailyScheduleDetailItems;
	private PeriodSchedule periodSchedule;

	public boolean isPeriodEnabled() {
		return periodEnabled;
	}

	public void setPeriodEnabled(boolean periodEnabled) {
		this.periodEnabled = periodEnabled;
	}

	public List<DailyScheduleDetailItem> getDailyScheduleDetailItems() {
		return dailyScheduleDetailItems;
	}

	public void setDailyScheduleDetailItems(List<DailyScheduleDetailItem> dailyScheduleDetailItems) {
		this.dailyScheduleDetailItems = dailyScheduleDetailItems;
	}

	public PeriodSchedule getPeriodSchedule() {
		return periodSchedule;
	}

	public void setPeriodSchedule(PeriodSchedule periodSchedule) {
		this.periodSchedule = periodSchedule;
	}
}
