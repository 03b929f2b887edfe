/*
 * Describes one node of a plan with strings, a Boolean and a proxy object, all null until set;
 * both job scripts carry it, so JAXB maps it through its getter and setter pairs.
 */
package com.ca.arcflash.virtualstandby.webservice.data;

import com.ca.arcflash.instantvm.SARJobScript.AgentlessNodeProxy;

/** A node of a virtual standby plan. */
public class VirtualStandbyNode {
	private String nodeVMName;
	private String nodeAuthID;
	/**
	 * Kept as passed; deepCopy of a node job script writes it into the XML text with the rest.
	 */
	private String password;
	private String nodeUUID;
	private String nodeName;
	/**
	 * Null, true or false; code that unboxes it must handle null.
	 */
	private Boolean isAgentlessBackup;
	/**
	 * Taken through JAXB copies of the job script, so its type must be mappable as well.
	 */
	private AgentlessNodeProxy agentlessNodeProxy;

	public String getNodeVMName() {
		return nodeVMName;
	}

	public void setNodeVMName(String nodeVMName) {
		this.nodeVMName = nodeVMName;
	}

	public String getNodeAuthID() {
		return nodeAuthID;
	}

	public void setNodeAuthID(String nodeAuthID) {
		this.nodeAuthID = nodeAuthID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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

	public Boolean getIsAgentlessBackup() {
		return isAgentlessBackup;
	}

	public void setIsAgentlessBackup(Boolean isAgentlessBackup) {
		this.isAgentlessBackup = isAgentlessBackup;
	}

	public AgentlessNodeProxy getAgentlessNodeProxy() {
		return agentlessNodeProxy;
	}

	public void setAgentlessNodeProxy(AgentlessNodeProxy agentlessNodeProxy) {
		this.agentlessNodeProxy = agentlessNodeProxy;
	}
}
