/*
 * Carries one job's record from the job history as plain fields: its identity, numeric type,
 * method and status codes, the data store, target and plan it touched, and the nodes that ran and
 * disposed of it. Each field has only its own getter and setter, with no checks and no derived
 * values, so the codes mean only what the code that fills them assigns.
 */
package com.ca.arcflash.jni.common;

/**
 * A job's entry in the engine's job history.
 */
public class JJobHistory {
	/**
	 * Job identifier as a long; 0 until set.
	 */
	private long jobId;
	/**
	 * jobType, jobMethod and jobStatus are raw int codes that no enum here constrains, so any
	 * value, including 0 when never set, passes through unchanged.
	 */
	private int jobType;
	private int jobMethod;
	private int jobStatus;
	private String datastoreUUID;
	private String jobName;
	private String targetUUID;
	/**
	 * An int flag rather than a boolean, so values other than 0 and 1 are kept exactly as given.
	 */
	private int periodRetentionFlag;
	private String planUUID;
	/**
	 * Each node is recorded twice, once as a UUID and once as a name, and each setter updates only
	 * its own field, so nothing keeps a UUID and its name consistent.
	 */
	private String jobRunningNodeUUID;
	private String jobRunningNode;
	private String jobDisposeNodeUUID;
	private String jobDisposeNode;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getJobMethod() {
		return jobMethod;
	}

	public void setJobMethod(int jobMethod) {
		this.jobMethod = jobMethod;
	}

	public int getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(int jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getDatastoreUUID() {
		return datastoreUUID;
	}

	public void setDatastoreUUID(String datastoreUUID) {
		this.datastoreUUID = datastoreUUID;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getTargetUUID() {
		return targetUUID;
	}

	public void setTargetUUID(String targetUUID) {
		this.targetUUID = targetUUID;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public String getJobRunningNodeUUID() {
		return jobRunningNodeUUID;
	}

	public void setJobRunningNodeUUID(String jobRunningNodeUUID) {
		this.jobRunningNodeUUID = jobRunningNodeUUID;
	}

	public String getJobRunningNode() {
		return jobRunningNode;
	}

	public void setJobRunningNode(String jobRunningNode) {
		this.jobRunningNode = jobRunningNode;
	}

	public String getJobDisposeNodeUUID() {
		return jobDisposeNodeUUID;
	}

	public void setJobDisposeNodeUUID(String jobDisposeNodeUUID) {
		this.jobDisposeNodeUUID = jobDisposeNodeUUID;
	}

	public String getJobDisposeNode() {
		return jobDisposeNode;
	}

	public void setJobDisposeNode(String jobDisposeNode) {
		this.jobDisposeNode = jobDisposeNode;
	}
}
