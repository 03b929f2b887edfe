/*
 * Carries one backup job's identity, its plan, node, data store and policy ids, its schedule and
 * its retry count between the recovery point server and the agent, as plain fields with getters
 * and setters and no checks.
 */
package com.ca.arcflash.webservice.data.job.rps;

import java.util.Date;

/**
 * A backup job submitted to the recovery point server, which launches it back on the agent.
 */
public class BackupJobArg {
	/**
	 * jobId and oriJobID are separate longs, both 0 until set; this class does not link them.
	 */
	private long jobId;
	private String jobName;
	/**
	 * jobType is a long while jobMethod is an int; neither value is interpreted here.
	 */
	private long jobType;
	private int jobMethod;
	private String planGlobalGuid;
	/**
	 * The accessors keep the lowercase d2d, so JavaBeans derives the property name d2dServerUUID,
	 * matching the field.
	 */
	private String d2dServerUUID;
	private String d2dServerName;
	private int periodRetentionFlag;
	private String dataStoreUUID;
	private String policyUUID;
	/**
	 * A long with no unit fixed here, kept apart from actualScheduleTime; setting one does not
	 * change the other.
	 */
	private long scheduledTime;
	/**
	 * isManual is the boolean getter, so the bean property is named manual; it defaults to false.
	 */
	private boolean manual;
	private long oriJobID;
	/**
	 * No bound is enforced; retryTimes starts at 0.
	 */
	private int retryTimes;
	/**
	 * getActualScheduleTime returns the stored Date itself and the setter keeps the caller's Date,
	 * so mutating either object changes this job's value.
	 */
	private Date actualScheduleTime;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public int getJobMethod() {
		return jobMethod;
	}

	public void setJobMethod(int jobMethod) {
		this.jobMethod = jobMethod;
	}

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getD2dServerUUID() {
		return d2dServerUUID;
	}

	public void setD2dServerUUID(String d2dServerUUID) {
		this.d2dServerUUID = d2dServerUUID;
	}

	public String getD2dServerName() {
		return d2dServerName;
	}

	public void setD2dServerName(String d2dServerName) {
		this.d2dServerName = d2dServerName;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public long getOriJobID() {
		return oriJobID;
	}

	public void setOriJobID(long oriJobID) {
		this.oriJobID = oriJobID;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public Date getActualScheduleTime() {
		return actualScheduleTime;
	}

	public void setActualScheduleTime(Date actualScheduleTime) {
		this.actualScheduleTime = actualScheduleTime;
	}
}
