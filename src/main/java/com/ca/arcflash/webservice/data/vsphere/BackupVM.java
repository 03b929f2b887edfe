/*
 * Describes one entry of a host-based backup plan: its name and identifiers, including a group
 * identifier and a group flag, the hypervisor server with its protocol, port and credentials, the
 * node path, a destination with its own credentials, a view type and an exclusion list. Fields are
 * set and read one at a time, with no checks or defaults beyond Java's null, 0 and false.
 */
package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;

/** A VM or VM group in a host-based backup plan. */
public class BackupVM {
	private String vmName;
	private String instanceUUID;
	private String groupInstanceUUID;
	private boolean groupConfig;
	/**
	 * An int, separate from the nested Type enum; nothing in this class converts between the two.
	 */
	private int vmType;
	private String vmVMX;
	private String esxServerName;
	/**
	 * esxUsername and esxPassword form one pair of credentials. desUsername and desPassword
	 * further down are a second, separate pair.
	 */
	private String esxUsername;
	private String esxPassword;
	private String protocol;
	/**
	 * 0 until set, and there is no range check, so any int is stored.
	 */
	private int port;
	private String nodePath;
	private String destination;
	private String desUsername;
	private String desPassword;
	/**
	 * An int view type, kept as given; 0 until set.
	 */
	private int autoProtctionVMWareViewType;
	/**
	 * Null until set rather than an empty array, so a caller must check it before looping. The
	 * setter keeps the caller's array and does not copy it.
	 */
	private AutoProtecteeInfo[] excludeList;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public void setInstanceUUID(String instanceUUID) {
		this.instanceUUID = instanceUUID;
	}

	public String getGroupInstanceUUID() {
		return groupInstanceUUID;
	}

	public void setGroupInstanceUUID(String groupInstanceUUID) {
		this.groupInstanceUUID = groupInstanceUUID;
	}

	public boolean isGroupConfig() {
		return groupConfig;
	}

	public void setGroupConfig(boolean groupConfig) {
		this.groupConfig = groupConfig;
	}

	public int getVmType() {
		return vmType;
	}

	public void setVmType(int vmType) {
		this.vmType = vmType;
	}

	public String getVmVMX() {
		return vmVMX;
	}

	public void setVmVMX(String vmVMX) {
		this.vmVMX = vmVMX;
	}

	public String getEsxServerName() {
		return esxServerName;
	}

	public void setEsxServerName(String esxServerName) {
		this.esxServerName = esxServerName;
	}

	public String getEsxUsername() {
		return esxUsername;
	}

	public void setEsxUsername(String esxUsername) {
		this.esxUsername = esxUsername;
	}

	public String getEsxPassword() {
		return esxPassword;
	}

	public void setEsxPassword(String esxPassword) {
		this.esxPassword = esxPassword;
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

	public String getNodePath() {
		return nodePath;
	}

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDesUsername() {
		return desUsername;
	}

	public void setDesUsername(String desUsername) {
		this.desUsername = desUsername;
	}

	public String getDesPassword() {
		return desPassword;
	}

	public void setDesPassword(String desPassword) {
		this.desPassword = desPassword;
	}

	public int getAutoProtctionVMWareViewType() {
		return autoProtctionVMWareViewType;
	}

	public void setAutoProtctionVMWareViewType(int autoProtctionVMWareViewType) {
		this.autoProtctionVMWareViewType = autoProtctionVMWareViewType;
	}

	public AutoProtecteeInfo[] getExcludeList() {
		return excludeList;
	}

	public void setExcludeList(AutoProtecteeInfo[] excludeList) {
		this.excludeList = excludeList;
	}

	/** Hypervisor of a VM. */
	public static enum Type {
		/**
		 * Declared order fixes the ordinals, from VMware at 0 to AHV at 3. valueOf needs the exact
		 * spelling, including the underscore in HyperV_Cluster.
		 */
		VMware, HyperV, HyperV_Cluster, AHV
	}
}
