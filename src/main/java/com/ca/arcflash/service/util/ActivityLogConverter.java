package com.ca.arcflash.service.util;

import com.ca.arcflash.service.jni.model.JActivityLog;
import com.ca.arcflash.webservice.data.activitylog.ActivityLog;

import java.util.Date;

/**
 * Turns the native engine's activity log entries into those the web service returns.
 */
public class ActivityLogConverter {

	public ActivityLog[] convert(JActivityLog[] logs) {
		ActivityLog[] result = new ActivityLog[logs.length];
		for (int i = 0; i < logs.length; i++) {
			result[i] = new ActivityLog();
			result[i].setTime(new Date(logs[i].getTime()));
			result[i].setLevel((int) logs[i].getLevel());
			result[i].setJobID(logs[i].getJobID());
			result[i].setMessage(logs[i].getMessage());
		}
		return result;
	}
}
