// Stand-in for the cloud client library: the web proxy of a connection (no traffic leaves this machine).
package com.arcserve.cloud.model;

public class CloudProxy {
	private String proxyHost, proxyUsername, proxyPassword;
	private int proxyPort;

	public String getProxyHost() { return proxyHost; }
	public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }
	public void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }
	public void setProxyUsername(String proxyUsername) { this.proxyUsername = proxyUsername; }
	public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }

	@Override
	public String toString() {
		return "Proxy " + proxyHost + ":" + proxyPort + (proxyUsername == null ? "" : ", user " + proxyUsername);
	}
}
