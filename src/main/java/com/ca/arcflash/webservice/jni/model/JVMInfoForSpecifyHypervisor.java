/*
 * Serializable pair of a host name and a JHypervVMInfo, each stored and returned as given.
 */
package com.ca.arcflash.webservice.jni.model;

import java.io.Serializable;

public class JVMInfoForSpecifyHypervisor implements Serializable {
	/**
	 * Explicit version id 1; changing it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String hostName;
	private JHypervVMInfo vmInfo;
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public JHypervVMInfo getVmInfo() {
		return vmInfo;
	}
	public void setVmInfo(JHypervVMInfo vmInfo) {
		this.vmInfo = vmInfo;
	}
}
