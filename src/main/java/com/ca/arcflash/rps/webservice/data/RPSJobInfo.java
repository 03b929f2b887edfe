/*
 * Holds one job's ID, two UUIDs, a numeric job method and a running flag, each behind a plain
 * getter and setter with no checks.
 */
package com.ca.arcflash.rps.webservice.data;

/**
 * A job known to the recovery point server.
 */
public class RPSJobInfo {
	private long jobId;
	private String d2duuid;
	private String planUUID;
	/**
	 * A raw int code; no values are defined or checked here.
	 */
	private int jobMethod;
	private boolean running;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getD2duuid() {
		return d2duuid;
	}

	public void setD2duuid(String d2duuid) {
		this.d2duuid = d2duuid;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public int getJobMethod() {
		return jobMethod;
	}

	public void setJobMethod(int jobMethod) {
		this.jobMethod = jobMethod;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
