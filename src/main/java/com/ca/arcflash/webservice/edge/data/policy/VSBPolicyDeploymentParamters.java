/*
 * Holds two virtual standby deployment parameters as a bean: the RPSNode flag and a
 * RecoveryPointServer value. Until they are set, the flag is false and the server is null.
 */
package com.ca.arcflash.webservice.edge.data.policy;

import com.ca.arcflash.virtualstandby.webservice.data.RecoveryPointServer;

/** Parameters of a virtual standby plan deployment. */
public class VSBPolicyDeploymentParamters {
	private boolean RPSNode;
	private RecoveryPointServer RPSInfo;

	public boolean isRPSNode() {
		return RPSNode;
	}

	public void setRPSNode(boolean RPSNode) {
		this.RPSNode = RPSNode;
	}

	public RecoveryPointServer getRPSInfo() {
		return RPSInfo;
	}

	public void setRPSInfo(RecoveryPointServer RPSInfo) {
		this.RPSInfo = RPSInfo;
	}
}
