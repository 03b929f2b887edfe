/*
 * Holds three ids for a conversion job, the node, the job and the task, as plain strings.
 */
package com.ca.arcflash.webservice.data.job.rps;

/** A conversion job submitted by the recovery point server. */
public class ConversionJobArg {
	/**
	 * getD2duuid yields the bean property d2duuid; all three fields default to null.
	 */
	private String d2duuid;
	private String jobUUID;
	private String taskUUID;

	public String getD2duuid() {
		return d2duuid;
	}

	public void setD2duuid(String d2duuid) {
		this.d2duuid = d2duuid;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getTaskUUID() {
		return taskUUID;
	}

	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}
}
