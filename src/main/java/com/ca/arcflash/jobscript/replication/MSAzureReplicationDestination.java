/*
 * Holds the settings for replicating a node to Azure. On top of the VM name, UUID and disk list
 * inherited from ReplicationDestination, it carries sign-in IDs, placement (region, resource
 * group, storage account, container, security group), a parallel count, a merge flag and proxy
 * settings. Every accessor is a plain get/set with no checks, so strings stay null and numbers
 * stay 0 or false until set. ReplicationDestination lists this class in @XmlSeeAlso, so JAXB can
 * bind it wherever a ReplicationDestination is expected.
 */
package com.ca.arcflash.jobscript.replication;

/** Replication to Microsoft Azure. */
public class MSAzureReplicationDestination extends ReplicationDestination {
	private String azureServerName;
	/**
	 * clientID and clientKey are stored as given, and getClientKey returns the same string that
	 * was set, with no masking.
	 */
	private String clientID;
	private String clientKey;
	private String subscriptionID;
	private String tenantID;
	private String region;
	private String resourceGroup;
	private String storageAccount;
	private String container;
	private String securityGroup;
	/**
	 * An int with no bounds check here; left unset it is 0.
	 */
	private int parallelNumber;
	private boolean forceMergeAllSessions;
	/**
	 * enableProxy neither clears nor checks the proxy fields below; they keep whatever was set
	 * whether the flag is true or false.
	 */
	private boolean enableProxy;
	private String proxyServerName;
	/**
	 * 0 until set; nothing here checks that it lies in the TCP port range 1 to 65535.
	 */
	private int proxyServerPort;
	private String proxyUserName;
	private String proxyPassword;

	public String getAzureServerName() {
		return azureServerName;
	}

	public void setAzureServerName(String azureServerName) {
		this.azureServerName = azureServerName;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getSubscriptionID() {
		return subscriptionID;
	}

	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}

	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getStorageAccount() {
		return storageAccount;
	}

	public void setStorageAccount(String storageAccount) {
		this.storageAccount = storageAccount;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getSecurityGroup() {
		return securityGroup;
	}

	public void setSecurityGroup(String securityGroup) {
		this.securityGroup = securityGroup;
	}

	public int getParallelNumber() {
		return parallelNumber;
	}

	public void setParallelNumber(int parallelNumber) {
		this.parallelNumber = parallelNumber;
	}

	public boolean isForceMergeAllSessions() {
		return forceMergeAllSessions;
	}

	public void setForceMergeAllSessions(boolean forceMergeAllSessions) {
		this.forceMergeAllSessions = forceMergeAllSessions;
	}

	public boolean isEnableProxy() {
		return enableProxy;
	}

	public void setEnableProxy(boolean enableProxy) {
		this.enableProxy = enableProxy;
	}

	public String getProxyServerName() {
		return proxyServerName;
	}

	public void setProxyServerName(String proxyServerName) {
		this.proxyServerName = proxyServerName;
	}

	public int getProxyServerPort() {
		return proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
