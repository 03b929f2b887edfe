// Stand-in for the cloud client library: the instance an Azure VM name stands for, and the session it was built from.
package com.arcserve.cloud.model.compute;

public class CloudInstanceStatus {
	private final String instanceId, sessionGuid;

	public CloudInstanceStatus(String instanceId, String sessionGuid) {
		this.instanceId = instanceId;
		this.sessionGuid = sessionGuid;
	}

	public String getInstanceId() { return instanceId; }
	public String getSessionGuid() { return sessionGuid; }

	@Override
	public String toString() {
		return instanceId + " (session " + sessionGuid + ")";
	}
}
