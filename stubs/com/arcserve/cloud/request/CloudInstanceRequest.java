// Stand-in for the cloud client library: names an instance and how to act on it.
package com.arcserve.cloud.request;

public class CloudInstanceRequest {
	private String instanceId, instanceName, resourceGroup, ip;
	private boolean waitRequestComplete, deleteAll;

	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
	public String getInstanceName() { return instanceName; }
	public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
	public String getResourceGroup() { return resourceGroup; }
	public void setResourceGroup(String resourceGroup) { this.resourceGroup = resourceGroup; }
	/** The public address to give the instance when it starts. */
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public void setWaitRequestComplete(boolean waitRequestComplete) { this.waitRequestComplete = waitRequestComplete; }
	/** Whether terminating deletes the attached disks too (default false: they are detached). */
	public boolean isDeleteAll() { return deleteAll; }
	public void setDeleteAll(boolean deleteAll) { this.deleteAll = deleteAll; }
}
