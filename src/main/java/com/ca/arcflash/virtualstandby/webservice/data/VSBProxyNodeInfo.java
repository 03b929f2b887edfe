/*
 * Holds a proxy's server name, user name and password as plain strings, all null until set.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

/** The proxy that runs virtual standby for a node. */
public class VSBProxyNodeInfo {
	private String proxyServerName;
	private String proxyServeruserName;
	/**
	 * Stored exactly as passed; this class does not encode it.
	 */
	private String password;

	public String getProxyServerName() {
		return proxyServerName;
	}

	public void setProxyServerName(String proxyServerName) {
		this.proxyServerName = proxyServerName;
	}

	public String getProxyServeruserName() {
		return proxyServeruserName;
	}

	public void setProxyServeruserName(String proxyServeruserName) {
		this.proxyServeruserName = proxyServeruserName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
