/*
 * Raw numbers of one job: its id, its type, status and phase codes, and its total and processed
 * sizes. A caller can work out the fraction done from the two sizes; nothing here divides.
 */
package com.ca.arcflash.webservice.data;

/**
 * The progress of the running job.
 */
public class JobMonitor {
	private long jobId;
	private long jobType;
	private long jobStatus;
	/**
	 * The phase is a long here but an int in ConvertJobMonitor.
	 */
	private long jobPhase;
	/**
	 * With processedSize 250 and totalSize 1000, a quarter is done. totalSize reads 0 when unset,
	 * so a caller who divides must handle 0.
	 */
	private long totalSize;
	private long processedSize;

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

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public long getJobPhase() {
		return jobPhase;
	}

	public void setJobPhase(long jobPhase) {
		this.jobPhase = jobPhase;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getProcessedSize() {
		return processedSize;
	}

	public void setProcessedSize(long processedSize) {
		this.processedSize = processedSize;
	}
}
