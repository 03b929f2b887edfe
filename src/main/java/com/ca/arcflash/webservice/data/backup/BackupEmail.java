package com.ca.arcflash.webservice.data.backup;

/**
 * The e-mail alert settings of the backups.
 */
public class BackupEmail {
	private String smtp;
	private String mailPassword;
	private String proxyPassword;
	private boolean OAuth2;
	private String client_id;
	private String client_secret;

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public void setMailPasswordInternal(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPasswordInternal(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public boolean isOAuth2() {
		return OAuth2;
	}

	public void setOAuth2(boolean OAuth2) {
		this.OAuth2 = OAuth2;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}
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
