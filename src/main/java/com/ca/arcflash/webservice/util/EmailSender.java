/*
 * Holds everything needed to send one job mail: subject, priority and body, the job's status, type
 * and protected node, and the SMTP server with its port, SSL, TLS and login settings. It also
 * holds an optional proxy, plus OAuth2 client data and tokens. The password, client secret and
 * token fields are marked NotPrintAttribute.
 */
package com.ca.arcflash.webservice.util;

import com.ca.arcflash.common.NotPrintAttribute;

/**
 * A mail about a job, with the mail server settings to send it with.
 */
public class EmailSender {
	private String subject;
	private boolean highPriority;
	private long jobStatus;
	private long productType;
	private String content;
	private boolean useSsl;
	private int smptPort;
	@NotPrintAttribute
	private String mailPassword;
	private String mailUser;
	private boolean useTls;
	private boolean proxyAuth;
	private boolean mailAuth;
	private String fromAddress;
	/**
	 * The array is stored as given, not copied, so later changes the caller makes to it show here.
	 */
	private String[] recipients;
	private String SMTP;
	private boolean enableProxy;
	private String proxyAddress;
	private int proxyPort;
	private String proxyUsername;
	@NotPrintAttribute
	private String proxyPassword;
	private long jobType;
	private String protectedNode;
	/**
	 * This flag and the client and token fields after it are set one by one, with no check against
	 * each other.
	 */
	private boolean OAuth2;
	private String clientId;
	@NotPrintAttribute
	private String clientSecret;
	@NotPrintAttribute
	private String accessToken;
	@NotPrintAttribute
	private String refreshToken;
	@NotPrintAttribute
	private String tokenCache;

	/**
	 * Each setter stores its argument as given, with no check, so null strings, a null array or a
	 * zero port are kept.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setHighPriority(boolean highPriority) {
		this.highPriority = highPriority;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setProductType(long productType) {
		this.productType = productType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public void setSmptPort(int smptPort) {
		this.smptPort = smptPort;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public void setUseTls(boolean useTls) {
		this.useTls = useTls;
	}

	public void setProxyAuth(boolean proxyAuth) {
		this.proxyAuth = proxyAuth;
	}

	public void setMailAuth(boolean mailAuth) {
		this.mailAuth = mailAuth;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	public void setSMTP(String SMTP) {
		this.SMTP = SMTP;
	}

	public void setEnableProxy(boolean enableProxy) {
		this.enableProxy = enableProxy;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public void setProtectedNode(String protectedNode) {
		this.protectedNode = protectedNode;
	}

	public void setOAuth2(boolean OAuth2) {
		this.OAuth2 = OAuth2;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setTokenCache(String tokenCache) {
		this.tokenCache = tokenCache;
	}
}
