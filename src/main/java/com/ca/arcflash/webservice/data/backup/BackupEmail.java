package com.ca.arcflash.webservice.data.backup;

/**
 * Mail settings of a plan: the address the job mails go to.
 */
public class BackupEmail {
	private boolean enableEmail;
	private String recipient;

	public boolean isEnableEmail() {
		return enableEmail;
	}

	public void setEnableEmail(boolean enableEmail) {
		this.enableEmail = enableEmail;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
}
