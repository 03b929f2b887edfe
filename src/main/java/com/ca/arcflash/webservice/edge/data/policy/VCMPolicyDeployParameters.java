package com.ca.arcflash.webservice.edge.data.policy;

/** How the console deploys a virtual standby policy to a node: the policy it belongs to. */
public class VCMPolicyDeployParameters {
	private String policyUUID;

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}
}
