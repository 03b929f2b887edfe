package com.ca.arcflash.rps.webservice.data.host;

/**
 * A recovery point server: host name, account, port and protocol.
 */
public class RpsHost {
	private String rhostname;
	private String username;
	private String password;
	private int port;
	private boolean httpProtocol;
	private String uuid;

	public String getRhostname() {
		return rhostname;
	}

	public void setRhostname(String rhostname) {
		this.rhostname = rhostname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isHttpProtocol() {
		return httpProtocol;
	}

	public void setHttpProtocol(boolean httpProtocol) {
		this.httpProtocol = httpProtocol;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
