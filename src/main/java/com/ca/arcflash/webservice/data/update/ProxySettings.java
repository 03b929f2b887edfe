package com.ca.arcflash.webservice.data.update;

/**
 * The proxy of the update downloads.
 */
public class ProxySettings {
	private String proxyPassword;

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPasswordInternal(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
