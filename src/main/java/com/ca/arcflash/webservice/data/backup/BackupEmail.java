package com.ca.arcflash.webservice.data.backup;

/**
 * Mail settings of a plan: whether a skipped job is mailed, and to whom (addresses separated by ';').
 */
public class BackupEmail {
	private boolean enableEmailOnMissedJob;
	private String recipients;

	public boolean isEnableEmailOnMissedJob() {
		return enableEmailOnMissedJob;
	}

	public void setEnableEmailOnMissedJob(boolean enableEmailOnMissedJob) {
		this.enableEmailOnMissedJob = enableEmailOnMissedJob;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String[] getRecipientsAsArray() {
		return recipients == null || recipients.isEmpty() ? new String[0] : recipients.split(";");
	}
}
