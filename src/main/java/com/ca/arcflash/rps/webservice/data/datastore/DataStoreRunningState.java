package com.ca.arcflash.rps.webservice.data.datastore;

/**
 * The running state of a data store; parseInt reads the overall status that the server reports.
 */
public enum DataStoreRunningState {
	UNKNOWN, STOPPED, RUNNING, DELETED;

	public static DataStoreRunningState parseInt(int overallStatus) {
		switch (overallStatus) {
		case 0:
			return STOPPED;
		case 1:
			return RUNNING;
		case 2:
			return DELETED;
		default:
			return UNKNOWN;
		}
	}
}
