package com.ca.arcflash.ha.utils;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.webservice.jni.WSJNI;

/**
 * Helpers of virtual standby and replication.
 */
public class HACommon {

	/**
	 * Adds an activity log entry of a job for the node afGuid; params hold the message text and its
	 * extra fields.
	 */
	public static void addActivityLogByAFGuid(String resourceKey, String[] resourceArgs, long level, long jobID, long resourceID,
			MessageIDEnum messageID, String[] params, String afGuid) {
		String[] fields = new String[params.length + 1];
		System.arraycopy(params, 0, fields, 0, params.length);
		fields[params.length] = afGuid;
		WSJNI.AddLogActivity(level, jobID, resourceID, messageID.name(), fields);
	}
}
