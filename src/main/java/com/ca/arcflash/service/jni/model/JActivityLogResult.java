package com.ca.arcflash.service.jni.model;

import java.util.List;

/**
 * A page of activity log entries and the count of all that matched.
 */
public class JActivityLogResult {
	private List<JActivityLog> logs;
	private long totalCount;

	public List<JActivityLog> getLogs() {
		return logs;
	}

	public void setLogs(List<JActivityLog> logs) {
		this.logs = logs;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
