package com.ca.arcflash.webservice.data;

import java.util.Date;

/**
 * When the next scheduled backup runs and of which type.
 */
public class NextScheduleEvent {
	private Date date;
	private int backupType;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}
}
