// Stand-in for the cloud client library: names a security group by id, or by name within a resource group.
package com.arcserve.cloud.request;

public class CloudSecurityGroupRequest {
	private String securityGroupId, securityGroupName, resourceGroup;

	public String getSecurityGroupId() { return securityGroupId; }
	public void setSecurityGroupId(String securityGroupId) { this.securityGroupId = securityGroupId; }
	public String getSecurityGroupName() { return securityGroupName; }
	public void setSecurityGroupName(String securityGroupName) { this.securityGroupName = securityGroupName; }
	public String getResourceGroup() { return resourceGroup; }
	public void setResourceGroup(String resourceGroup) { this.resourceGroup = resourceGroup; }
}
