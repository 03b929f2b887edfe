// Stand-in for the cloud client library: the instance an Azure VM name stands for, and the session it was built from.
package com.arcserve.cloud.model.compute;

public class CloudInstanceStatus {
	private final String instanceId, sessionGuid;
	private final CloudInstanceState state;

	public CloudInstanceStatus(String instanceId, String sessionGuid, CloudInstanceState state) {
		this.instanceId = instanceId;
		this.sessionGuid = sessionGuid;
		this.state = state;
	}

	public String getInstanceId() { return instanceId; }
	public String getSessionGuid() { return sessionGuid; }
	public CloudInstanceState getState() { return state; }
}
