/*
 * A bean carrying a conversion job's state to the console. The identifiers of the job, plan, RPS
 * policy, data store and VM instance are strings, except the numeric jobId. Type, status and phase
 * are raw numeric codes that are not interpreted here.
 */
package com.ca.arcflash.webservice.data;

import com.ca.arcflash.jobscript.replication.RepJobMonitor;

/** A conversion job's progress as reported to the console. */
public class ConvertJobMonitor {
	/**
	 * The numeric id and the UUID string are set separately, and nothing keeps them consistent.
	 */
	private long jobId;
	private String jobUUID;
	/**
	 * Type and status are longs, but jobPhase below is an int, unlike in JobMonitor, where the
	 * phase is a long.
	 */
	private long jobType;
	private long jobStatus;
	private int jobPhase;
	/**
	 * startTime, elapsedTime and remainTime are longs in whatever unit the setter's caller uses;
	 * nothing here converts them.
	 */
	private long startTime;
	private long elapsedTime;
	/**
	 * A float that nothing here limits to a range.
	 */
	private float progress;
	private long remainTime;
	/**
	 * false until set, so a new monitor reads as unfinished.
	 */
	private boolean finished;
	private String agentNodeName;
	private String serverNodeName;
	private String vmInstanceUUID;
	private String planUUID;
	private String rpsPolicyUUID;
	private String dataStoreUUID;
	/**
	 * The replication monitor is held by reference, and the getter returns that same object.
	 */
	private RepJobMonitor jobMonitor;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public int getJobPhase() {
		return jobPhase;
	}

	public void setJobPhase(int jobPhase) {
		this.jobPhase = jobPhase;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getAgentNodeName() {
		return agentNodeName;
	}

	public void setAgentNodeName(String agentNodeName) {
		this.agentNodeName = agentNodeName;
	}

	public String getServerNodeName() {
		return serverNodeName;
	}

	public void setServerNodeName(String serverNodeName) {
		this.serverNodeName = serverNodeName;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public String getRpsPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRpsPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public RepJobMonitor getJobMonitor() {
		return jobMonitor;
	}

	public void setJobMonitor(RepJobMonitor jobMonitor) {
		this.jobMonitor = jobMonitor;
	}
}
