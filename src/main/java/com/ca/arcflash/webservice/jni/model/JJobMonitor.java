/*
 * A mutable bean the engine fills with a running job's progress and settings. It holds only longs
 * and two strings, with no checks and no derived values, so readers compute progress and times
 * themselves.
 */
package com.ca.arcflash.webservice.jni.model;

/**
 * The native engine's monitor of a running job.
 */
public class JJobMonitor {
	private long ulJobID;
	private long ulJobType;
	private long ulJobStatus;
	private long ulJobPhase;
	/**
	 * Progress is processed over total. For example, 512 of 2048 gives 25 percent. A total of 0,
	 * the value before it is set, must be guarded before dividing.
	 */
	private long ulTotalSize;
	private long ulProcessedSize;

	public long getUlJobID() {
		return ulJobID;
	}

	public void setUlJobID(long ulJobID) {
		this.ulJobID = ulJobID;
	}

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

	public long getUlJobPhase() {
		return ulJobPhase;
	}

	public void setUlJobPhase(long ulJobPhase) {
		this.ulJobPhase = ulJobPhase;
	}

	public long getUlTotalSize() {
		return ulTotalSize;
	}

	public void setUlTotalSize(long ulTotalSize) {
		this.ulTotalSize = ulTotalSize;
	}

	public long getUlProcessedSize() {
		return ulProcessedSize;
	}

	public void setUlProcessedSize(long ulProcessedSize) {
		this.ulProcessedSize = ulProcessedSize;
	}
	private long ulJobMethod;
	private long jobSubStatus;
	private long ulThrottling;
	/**
	 * The start time is kept twice: as a number here and as text in ctBKStartTime. Nothing keeps
	 * the two in step.
	 */
	private long ulBackupStartTime;
	private String ctBKStartTime;
	/**
	 * Also present in JJobScript, with the same name and type.
	 */
	private String vmInstanceUUID;

	public long getUlJobMethod() {
		return ulJobMethod;
	}

	public void setUlJobMethod(long ulJobMethod) {
		this.ulJobMethod = ulJobMethod;
	}

	public long getJobSubStatus() {
		return jobSubStatus;
	}

	public void setJobSubStatus(long jobSubStatus) {
		this.jobSubStatus = jobSubStatus;
	}

	public long getUlThrottling() {
		return ulThrottling;
	}

	public void setUlThrottling(long ulThrottling) {
		this.ulThrottling = ulThrottling;
	}

	public long getUlBackupStartTime() {
		return ulBackupStartTime;
	}

	public void setUlBackupStartTime(long ulBackupStartTime) {
		this.ulBackupStartTime = ulBackupStartTime;
	}

	public String getCtBKStartTime() {
		return ctBKStartTime;
	}

	public void setCtBKStartTime(String ctBKStartTime) {
		this.ctBKStartTime = ctBKStartTime;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}
}
