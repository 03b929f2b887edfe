package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A mailbox, OneDrive user or SharePoint site that the Microsoft 365 tool lists for the licence count.
 */
public class Mailbox {
	private String emailAddress;
	private String accountDisplayName;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getAccountDisplayName() {
		return accountDisplayName;
	}

	public void setAccountDisplayName(String accountDisplayName) {
		this.accountDisplayName = accountDisplayName;
	}
}
