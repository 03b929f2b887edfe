/*
 * Holds the settings for replicating to a Nutanix AHV cluster: the connection (address, protocol,
 * port, credentials), the storage container and hot-add UUIDs, CPU and memory sizes, a
 * volume-group attach timeout, a driver path and the network adapters. It extends
 * ReplicationDestination and is named in that class's @XmlSeeAlso, so JAXB can bind it where the
 * base type is expected.
 */
package com.ca.arcflash.jobscript.replication;

import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import java.util.List;

/** Replication to Nutanix AHV. */
public class NutanixAHVDestination extends ReplicationDestination {
	private String address;
	private String username;
	private String password;
	private String protocol;
	private int port;
	private String storageContainerUUID;
	private String hotaddUUID;
	/**
	 * cpu, memoryInMB and the attach timeout are plain ints, 0 until set, with no range checks.
	 */
	private int cpu;
	private int memoryInMB;
	private int timeoutForAttachVolumeGroup;
	private String virtualIODriverPath;
	/**
	 * Null until set, unlike the inherited diskDestinations, which starts as an empty list.
	 * setNetworkAdapters stores the caller's list itself, so later changes to that list show
	 * through the getter.
	 */
	private List<NetworkAdapter> networkAdapters;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStorageContainerUUID() {
		return storageContainerUUID;
	}

	public void setStorageContainerUUID(String storageContainerUUID) {
		this.storageContainerUUID = storageContainerUUID;
	}

	public String getHotaddUUID() {
		return hotaddUUID;
	}

	public void setHotaddUUID(String hotaddUUID) {
		this.hotaddUUID = hotaddUUID;
	}

	public int getCpu() {
		return cpu;
	}

	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public int getMemoryInMB() {
		return memoryInMB;
	}

	public void setMemoryInMB(int memoryInMB) {
		this.memoryInMB = memoryInMB;
	}

	public int getTimeoutForAttachVolumeGroup() {
		return timeoutForAttachVolumeGroup;
	}

	public void setTimeoutForAttachVolumeGroup(int timeoutForAttachVolumeGroup) {
		this.timeoutForAttachVolumeGroup = timeoutForAttachVolumeGroup;
	}

	public String getVirtualIODriverPath() {
		return virtualIODriverPath;
	}

	public void setVirtualIODriverPath(String virtualIODriverPath) {
		this.virtualIODriverPath = virtualIODriverPath;
	}

	public List<NetworkAdapter> getNetworkAdapters() {
		return networkAdapters;
	}

	public void setNetworkAdapters(List<NetworkAdapter> networkAdapters) {
		this.networkAdapters = networkAdapters;
	}
}
