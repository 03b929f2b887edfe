// Stand-in for the cloud client library: the account, key and region of a connection.
package com.arcserve.cloud.model;

public class CloudCredentials {
	private String clientID, clientKey, cloudRegion, subscription, tenantID;

	public String getClientID() { return clientID; }
	public void setClientID(String clientID) { this.clientID = clientID; }
	public String getClientKey() { return clientKey; }
	public void setClientKey(String clientKey) { this.clientKey = clientKey; }
	public String getCloudRegion() { return cloudRegion; }
	public void setCloudRegion(String cloudRegion) { this.cloudRegion = cloudRegion; }
	public void setSubscription(String subscription) { this.subscription = subscription; }
	public void setTenantID(String tenantID) { this.tenantID = tenantID; }
}
