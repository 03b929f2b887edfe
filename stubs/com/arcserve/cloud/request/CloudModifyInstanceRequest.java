// Stand-in for the cloud client library: changes attributes of an instance ("InstanceType", "ENA").
package com.arcserve.cloud.request;

import java.util.Map;

public class CloudModifyInstanceRequest {
	private String instanceId;
	private Map<String, String> modifyAttributeMap;

	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
	public Map<String, String> getModifyAttributeMap() { return modifyAttributeMap; }
	public void setModifyAttributeMap(Map<String, String> modifyAttributeMap) { this.modifyAttributeMap = modifyAttributeMap; }
}
