package com.ca.arcflash.webservice.replication;

/** What one replication job keeps while it runs. */
public class BaseReplicationJobContext {
	private final long jobID;
	private ManualConversionUtility manualConversionUtility;

	public BaseReplicationJobContext(long jobID) {
		this.jobID = jobID;
	}

	public long getJobID() {
		return jobID;
	}

	/** null unless the job converts by hand. */
	public ManualConversionUtility getManualConversionUtility() {
		return manualConversionUtility;
	}
}
