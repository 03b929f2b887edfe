/*
 * Describes a node's identity, operating system version, .NET version, firmware and CPU
 * architecture flags, and optionally the cloud instance it runs on. Every property is a plain
 * field with a getter and a setter.
 */
package com.ca.arcflash.webservice.data;

/** Version and platform of a node. */
public class VersionInfo {
	private String nodeUUID;
	private String hostName;
	private String osName;
	/**
	 * Major, minor and build are three separate ints that all default to 0, so compare versions
	 * field by field, major first.
	 */
	private int osMajorVersion;
	private int osMinorVersion;
	private int osBuildNumber;
	/**
	 * Stored as a float, so 4.8f widens to about 4.8000002 as a double. Compare against float
	 * literals, not doubles.
	 */
	private float dotNetVersion;
	private boolean uefiFirmware;
	private boolean x86;
	/**
	 * Null unless a ServerCloudInfo has been set.
	 */
	private ServerCloudInfo serverCloudInfo;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public int getOsMajorVersion() {
		return osMajorVersion;
	}

	public void setOsMajorVersion(int osMajorVersion) {
		this.osMajorVersion = osMajorVersion;
	}

	public int getOsMinorVersion() {
		return osMinorVersion;
	}

	public void setOsMinorVersion(int osMinorVersion) {
		this.osMinorVersion = osMinorVersion;
	}

	public int getOsBuildNumber() {
		return osBuildNumber;
	}

	public void setOsBuildNumber(int osBuildNumber) {
		this.osBuildNumber = osBuildNumber;
	}

	public float getDotNetVersion() {
		return dotNetVersion;
	}

	public void setDotNetVersion(float dotNetVersion) {
		this.dotNetVersion = dotNetVersion;
	}

	public boolean isUefiFirmware() {
		return uefiFirmware;
	}

	public void setUefiFirmware(boolean uefiFirmware) {
		this.uefiFirmware = uefiFirmware;
	}

	public boolean isX86() {
		return x86;
	}

	public void setX86(boolean x86) {
		this.x86 = x86;
	}

	public ServerCloudInfo getServerCloudInfo() {
		return serverCloudInfo;
	}

	public void setServerCloudInfo(ServerCloudInfo serverCloudInfo) {
		this.serverCloudInfo = serverCloudInfo;
	}
}
