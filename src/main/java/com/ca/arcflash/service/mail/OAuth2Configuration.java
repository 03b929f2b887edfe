package com.ca.arcflash.service.mail;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * The OAuth2 sign-in of the e-mail server: the client registration, the state issued with the last
 * sign-in request, the tokens the sign-in returned (or the Microsoft 365 token cache) and its error.
 * One instance, kept in Configuration/OAuth2Configuration.xml under the install folder by marshal().
 */
@XmlRootElement(name = "OAuth2Configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class OAuth2Configuration {
	private static final Logger logger = Logger.getLogger(OAuth2Configuration.class);
	/** Separates the redirect in a sign-in state from the value issued with it. */
	public static final String STATE_SEPARATOR = "|";
	private static OAuth2Configuration instance;

	private String clientId = "";
	private String clientSecret = "";
	private String accessToken = "";
	private String refreshToken = "";
	private String tokenCache = "";
	private String error = "";
	private String state = "";
	private boolean result;

	private static File getFile() {
		return new File(new File(CommonUtil.D2DInstallPath, "Configuration"), "OAuth2Configuration.xml");
	}

	public static synchronized OAuth2Configuration getInstance() {
		if (instance == null) {
			File file = getFile();
			instance = file.exists() ? JAXB.unmarshal(file, OAuth2Configuration.class) : new OAuth2Configuration();
		}
		return instance;
	}

	public static synchronized void marshal() {
		try {
			File file = getFile();
			file.getParentFile().mkdirs();
			JAXB.marshal(getInstance(), file);
		} catch (Exception e) {
			logger.error("Failed to save the OAuth2 configuration", e);
		}
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getTokenCache() {
		return tokenCache;
	}

	public void setTokenCache(String tokenCache) {
		this.tokenCache = tokenCache;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
