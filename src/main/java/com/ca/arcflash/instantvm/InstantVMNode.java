/*
 * Bean for one node in an instant VM job: its UUID, name and hostname, its VM details, the backup
 * session it is made from and its assured recovery test methods.
 */
package com.ca.arcflash.instantvm;

import java.util.List;

/** A node of an instant VM job. */
public class InstantVMNode {
	private String nodeUUID;
	private String nodeName;
	private String nodeHostname;
	private VMInfo vmInfo;
	/**
	 * Starts as an empty SessionInfo from this package, so getSessionInfo returns null only after
	 * a caller sets null.
	 */
	private SessionInfo sessionInfo = new SessionInfo();
	/**
	 * Unlike sessionInfo, this starts null.
	 */
	private List<TestMethod> arTestMethods;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeHostname() {
		return nodeHostname;
	}

	public void setNodeHostname(String nodeHostname) {
		this.nodeHostname = nodeHostname;
	}

	public VMInfo getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(VMInfo vmInfo) {
		this.vmInfo = vmInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public List<TestMethod> getArTestMethods() {
		return arTestMethods;
	}

	public void setArTestMethods(List<TestMethod> arTestMethods) {
		this.arTestMethods = arTestMethods;
	}
}
