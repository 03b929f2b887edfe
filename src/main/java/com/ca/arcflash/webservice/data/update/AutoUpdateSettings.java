package com.ca.arcflash.webservice.data.update;

/**
 * How the agent gets its updates.
 */
public class AutoUpdateSettings {
	private ProxySettings proxySettings;

	public ProxySettings getproxySettings() {
		return proxySettings;
	}
}
