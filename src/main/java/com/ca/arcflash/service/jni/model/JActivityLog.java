/*
 * Holds one log entry from the engine; ActivityLogConverter turns it into the web service's
 * ActivityLog.
 */
package com.ca.arcflash.service.jni.model;

/**
 * An activity log entry as the native engine reports it.
 */
public class JActivityLog {
	/**
	 * Milliseconds since the epoch, as the converter hands it to new Date.
	 */
	private long time;
	private long level;
	private long jobID;
	private String message;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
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
