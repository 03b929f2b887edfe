/*
 * Describes the machine a licence is checked for, as the bean that CloudLicenseCheck holds. It
 * pairs the host's UUID and name with a server name, and keeps a socket count for each of the two.
 * The counts are ints that default to 0.
 */
package com.ca.arcflash.webservice.edge.license;

/** The machine a licence is checked for. */
public class MachineInfo {
	private String hostUuid;
	private String hostName;
	private String serverName;
	/**
	 * Kept apart from serverSocketCount; neither count is derived from the other.
	 */
	private int socketCount;
	private int serverSocketCount;

	public String getHostUuid() {
		return hostUuid;
	}

	public void setHostUuid(String hostUuid) {
		this.hostUuid = hostUuid;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getSocketCount() {
		return socketCount;
	}

	public void setSocketCount(int socketCount) {
		this.socketCount = socketCount;
	}

	public int getServerSocketCount() {
		return serverSocketCount;
	}

	public void setServerSocketCount(int serverSocketCount) {
		this.serverSocketCount = serverSocketCount;
	}
}
