package com.ca.arcflash.webservice.jni.model;

/**
 * The engine's report on a job: its type and its status.
 */
public class JJobMonitor {
	private long ulJobType;
	private long ulJobStatus;

	public long getUlJobType() {
		return ulJobType;
	}

	public void setUlJobType(long ulJobType) {
		this.ulJobType = ulJobType;
	}

	public long getUlJobStatus() {
		return ulJobStatus;
	}

	public void setUlJobStatus(long ulJobStatus) {
		this.ulJobStatus = ulJobStatus;
	}
}
