/*
 * Holds a plan's e-mail alert settings: which events send mail, the SMTP server, port and sender,
 * TLS or SSL, an optional proxy with its own account, and either a mail password or OAuth 2 client
 * and token data. Recipients are kept as one semicolon-separated string and split on demand by
 * getRecipientsAsArray. The password, token, token cache and client secret fields carry
 * NotPrintAttribute, but client_id and the user names do not. Mail and proxy passwords are set
 * only through Internal setters, while the OAuth fields use plain setters.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.common.NotPrintAttribute;

/**
 * The e-mail alert settings of the backups.
 */
public class BackupEmail {
	/**
	 * A master switch stored apart from enableEmail and the per-event flags. This class does not
	 * combine them, so readers must check each flag they depend on.
	 */
	private boolean enableSettings;
	private boolean enableEmail;
	private boolean enableEmailOnSuccess;
	private boolean enableEmailOnRecoveryPointCheckFailure;
	private String subject;
	private boolean enableHTMLFormat;
	private boolean enableSsl;
	/**
	 * SMTP and proxy ports are plain ints with no range check, defaulting to 0.
	 */
	private int smtpPort;
	private String mailUser;
	private boolean enableTls;
	private boolean proxyAuth;
	private boolean mailAuth;
	private String fromAddress;
	private boolean enableProxy;
	private String proxyAddress;
	private int proxyPort;
	private String proxyUsername;
	/**
	 * access_token, refresh_token and token_cache hold OAuth 2 state and are only read and written
	 * as whole strings here.
	 */
	@NotPrintAttribute
	private String access_token;
	@NotPrintAttribute
	private String refresh_token;
	@NotPrintAttribute
	private String token_cache;

	private String smtp;
	@NotPrintAttribute
	private String mailPassword;
	@NotPrintAttribute
	private String proxyPassword;
	/**
	 * OAuth2 decides nothing in this class. It is stored beside mailPassword and the client
	 * fields, so both sets of credentials can be held at once.
	 */
	private boolean OAuth2;
	private String client_id;
	@NotPrintAttribute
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

	/**
	 * Mail and proxy passwords have only these Internal setters, unlike the plain setters of the
	 * OAuth fields.
	 */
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
	/**
	 * Null by default, which getRecipientsAsArray treats the same as an empty string.
	 */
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

	/**
	 * Returns a new empty array for null or empty recipients. Otherwise it uses String.split with
	 * ";" as a regex, which drops trailing empty entries and trims nothing. So "first;second;"
	 * gives two entries, "first; second" gives " second" with its space, ";first" gives an empty
	 * first entry, and ";;" gives an empty array.
	 */
	public String[] getRecipientsAsArray() {
		return recipients == null || recipients.isEmpty() ? new String[0] : recipients.split(";");
	}

	public boolean isEnableSettings() {
		return enableSettings;
	}

	public void setEnableSettings(boolean enableSettings) {
		this.enableSettings = enableSettings;
	}

	public boolean isEnableEmail() {
		return enableEmail;
	}

	public void setEnableEmail(boolean enableEmail) {
		this.enableEmail = enableEmail;
	}

	public boolean isEnableEmailOnSuccess() {
		return enableEmailOnSuccess;
	}

	public void setEnableEmailOnSuccess(boolean enableEmailOnSuccess) {
		this.enableEmailOnSuccess = enableEmailOnSuccess;
	}

	public boolean isEnableEmailOnRecoveryPointCheckFailure() {
		return enableEmailOnRecoveryPointCheckFailure;
	}

	public void setEnableEmailOnRecoveryPointCheckFailure(boolean enableEmailOnRecoveryPointCheckFailure) {
		this.enableEmailOnRecoveryPointCheckFailure = enableEmailOnRecoveryPointCheckFailure;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isEnableHTMLFormat() {
		return enableHTMLFormat;
	}

	public void setEnableHTMLFormat(boolean enableHTMLFormat) {
		this.enableHTMLFormat = enableHTMLFormat;
	}

	public boolean isEnableSsl() {
		return enableSsl;
	}

	public void setEnableSsl(boolean enableSsl) {
		this.enableSsl = enableSsl;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getMailUser() {
		return mailUser;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public boolean isEnableTls() {
		return enableTls;
	}

	public void setEnableTls(boolean enableTls) {
		this.enableTls = enableTls;
	}

	public boolean isProxyAuth() {
		return proxyAuth;
	}

	public void setProxyAuth(boolean proxyAuth) {
		this.proxyAuth = proxyAuth;
	}

	public boolean isMailAuth() {
		return mailAuth;
	}

	public void setMailAuth(boolean mailAuth) {
		this.mailAuth = mailAuth;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public boolean isEnableProxy() {
		return enableProxy;
	}

	public void setEnableProxy(boolean enableProxy) {
		this.enableProxy = enableProxy;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getToken_cache() {
		return token_cache;
	}

	public void setToken_cache(String token_cache) {
		this.token_cache = token_cache;
	}
}
