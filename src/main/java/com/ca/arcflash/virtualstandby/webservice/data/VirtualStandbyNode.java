package com.ca.arcflash.virtualstandby.webservice.data;

import com.ca.arcflash.instantvm.SARJobScript.AgentlessNodeProxy;

/** A node of a virtual standby plan. */
public class VirtualStandbyNode {
	private String nodeUUID;
	private String nodeName;
	private Boolean isAgentlessBackup;
	private AgentlessNodeProxy agentlessNodeProxy;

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
