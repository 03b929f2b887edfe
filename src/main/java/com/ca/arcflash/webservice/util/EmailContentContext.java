package com.ca.arcflash.webservice.util;

import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;

/**
 * What the mail of a job tells: the job, its node, source, destination and size, and its activity log.
 */
public class EmailContentContext {
	public String rpsName;
	public String backupSize;
	public String destination;
	public boolean isLink;
	public String executionTime;
	public long jobID;
	public String URL;
	public long jobMethod;
	public long jobStatus;
	public long jobType;
	public ActivityLogResult result;
	public String source;
	public String backupStartTime;
	public boolean enableHtml;
	public int jobScheduleType;
}
