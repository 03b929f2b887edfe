package com.ca.arcflash.webservice.data;

/**
 * A running job's progress as the agent shows it.
 */
public class JobMonitor {
	private long jobId;
	private long jobType;
	private long jobPhase;
	private long jobStatus;
	private long processedSize;
	private long totalSize;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public long getJobPhase() {
		return jobPhase;
	}

	public void setJobPhase(long jobPhase) {
		this.jobPhase = jobPhase;
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public long getProcessedSize() {
		return processedSize;
	}

	public void setProcessedSize(long processedSize) {
		this.processedSize = processedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
