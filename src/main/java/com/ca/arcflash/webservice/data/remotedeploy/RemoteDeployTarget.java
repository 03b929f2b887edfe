/*
 * Describes one server to deploy to: its name and port, the login user name and password, the
 * install folder and a status number. Every accessor stores or returns its field unchanged, with
 * no validation.
 */
package com.ca.arcflash.webservice.data.remotedeploy;

/**
 * A server to install the agent on; the password is kept encrypted.
 */
public class RemoteDeployTarget {
	private String serverName;
	private String username;
	private String password;
	/**
	 * 0 until set, and there is no range check, so a value outside 1 to 65535 is kept as given.
	 */
	private int port;
	private String installDirectory;
	/**
	 * An int whose values this class does not define; it reads 0 until set.
	 */
	private int status;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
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

	public String getInstallDirectory() {
		return installDirectory;
	}

	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
