/*
 * Holds one activity log entry: its time, its severity level, the job it belongs to and the
 * message text.
 */
package com.ca.arcflash.webservice.data.activitylog;

import java.util.Date;

/**
 * An activity log entry. level: 0 information, 1 warning, 2 error.
 */
public class ActivityLog {
	private Date time;
	/**
	 * A plain int with no range check, so values outside 0 to 2 pass through unchanged.
	 */
	private int level;
	private long jobID;
	private String message;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
