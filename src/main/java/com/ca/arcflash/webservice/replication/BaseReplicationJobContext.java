package com.ca.arcflash.webservice.replication;

/** What one replication job keeps while it runs. */
public class BaseReplicationJobContext {
	private final long jobID;

	public BaseReplicationJobContext(long jobID) {
		this.jobID = jobID;
	}

	public long getJobID() {
		return jobID;
	}
}
