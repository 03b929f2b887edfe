/*
 * Names the source server of a session and formats it for display.
 */
package com.ca.arcflash.failover.model;

/** The source server of a backup session. */
public class ServerInfo {
	private String name;
	private String os;
	private String osType;

	/**
	 * For name "srv1", os "Windows" and osType "x64", this gives "srv1 (Windows, x64)". Any field
	 * that is null prints as "null".
	 */
	public String toFomattedString() {
		return name + " (" + os + ", " + osType + ")";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
