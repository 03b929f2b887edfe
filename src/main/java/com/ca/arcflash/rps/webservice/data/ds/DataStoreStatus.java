/*
 * Wraps a data store's overall status as a long, 0 until set.
 */
package com.ca.arcflash.rps.webservice.data.ds;

public class DataStoreStatus {
	private long overallStatus;

	public long getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(long overallStatus) {
		this.overallStatus = overallStatus;
	}
}
