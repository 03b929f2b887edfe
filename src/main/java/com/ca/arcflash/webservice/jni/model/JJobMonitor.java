package com.ca.arcflash.webservice.jni.model;

/**
 * The engine's progress of a job: its phase (32 when ended), status (3 failed, 7 crashed, 11 skipped) and throughput.
 */
public class JJobMonitor {
	private long ulJobID;
	private long ulJobType;
	private long ulJobPhase;
	private long ulJobStatus;
	private long ulThrottling;
	private long ulProcessedSize;
	private long ulTotalSize;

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

	public long getUlJobPhase() {
		return ulJobPhase;
	}

	public void setUlJobPhase(long ulJobPhase) {
		this.ulJobPhase = ulJobPhase;
	}

	public long getUlJobStatus() {
		return ulJobStatus;
	}

	public void setUlJobStatus(long ulJobStatus) {
		this.ulJobStatus = ulJobStatus;
	}

	public long getUlThrottling() {
		return ulThrottling;
	}

	public void setUlThrottling(long ulThrottling) {
		this.ulThrottling = ulThrottling;
	}

	public long getUlProcessedSize() {
		return ulProcessedSize;
	}

	public void setUlProcessedSize(long ulProcessedSize) {
		this.ulProcessedSize = ulProcessedSize;
	}

	public long getUlTotalSize() {
		return ulTotalSize;
	}

	public void setUlTotalSize(long ulTotalSize) {
		this.ulTotalSize = ulTotalSize;
	}
}
