/*
 * Builds the plain or HTML body of a job notification mail from an EmailContentContext.
 * getExtendContent writes the node, job, status and start time, then each optional field that is
 * set, then the activity log messages. It takes its labels from jobStatus2String and
 * ServiceUtils.jobType2String.
 */
package com.ca.arcflash.webservice.util;

import com.ca.arcflash.webservice.data.activitylog.ActivityLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The text of the mails of the extend jobs.
 */
public class EmailContentTemplate {

	public static String formatDate(Date date) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe; the
		// date is written in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 1 or 10 finished, 2 crashed, 3 failed, 4 incomplete, 7 canceled, 9 recovery point check failed, 11 or 10000 missed. */
	public static String jobStatus2String(long jobStatus, long jobID, long jobType) {
		// Any code not listed falls to the default line: status 5 of job 42 with type 2 gives "Job
		// 42 of type 2: status 5".
		switch ((int) jobStatus) {
		case 1:
		case 10:
			return "Finished";
		case 2:
			return "Crashed";
		case 3:
			return "Failed";
		case 4:
			return "Incomplete";
		case 7:
			return "Canceled";
		case 9:
			return "Recovery point check failed";
		case 11:
		case 10000:
			return "Missed";
		default:
			return "Job " + jobID + " of type " + jobType + ": status " + jobStatus;
		}
	}

	public static String getExtendContent(EmailContentContext c, String nodeName) {
		// With enableHtml each line ends in <br> and a newline; otherwise it ends in a newline
		// alone.
		String nl = c.enableHtml ? "<br>\n" : "\n";
		StringBuilder text = new StringBuilder();
		text.append("Node: ").append(nodeName).append(nl).append("Job: ").append(c.jobID).append(" (")
				.append(ServiceUtils.jobType2String(c.jobType)).append(")").append(nl).append("Status: ")
				.append(jobStatus2String(c.jobStatus, c.jobID, c.jobType)).append(nl).append("Started: ").append(c.executionTime).append(nl);
		if (c.source != null)
			text.append("Source: ").append(c.source).append(nl);
		if (c.destination != null)
			text.append("Destination: ").append(c.destination).append(nl);
		if (c.backupSize != null)
			text.append("Size: ").append(c.backupSize).append(nl);
		// The console URL is written only when no recovery point server name is set and isLink is
		// true.
		if (c.rpsName != null)
			text.append("Recovery point server: ").append(c.rpsName).append(nl);
		else if (c.isLink && c.URL != null)
			text.append("Console: ").append(c.URL).append(nl);
		// Each activity log message becomes its own line, in the order the result lists them.
		if (c.result != null && c.result.getLogs() != null)
			for (ActivityLog log : c.result.getLogs())
				text.append(log.getMessage()).append(nl);
		return text.toString();
	}
}
