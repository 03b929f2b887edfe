package com.ca.arcflash.webservice.data.activitylog;

/**
 * A page of activity log entries and the count of all that matched.
 */
public class ActivityLogResult {
	private ActivityLog[] logs;
	private long totalCount;

	public ActivityLog[] getLogs() {
		return logs;
	}

	public void setLogs(ActivityLog[] logs) {
		this.logs = logs;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
