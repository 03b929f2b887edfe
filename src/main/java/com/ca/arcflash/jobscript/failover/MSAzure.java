/*
 * Extends Virtualization with what an Azure failover needs: an app identity given as client ID and
 * key within a tenant and subscription, placement given as region, resource group, storage
 * account, container and security group, the VM sizes, and an optional web proxy. Each member is a
 * plain field with a getter and setter and no checks, so the caller has to fill every part the
 * failover uses.
 */
package com.ca.arcflash.jobscript.failover;

/** Failover to a Microsoft Azure VM. */
public class MSAzure extends Virtualization {
	/**
	 * clientID, clientKey, subscriptionID and tenantID form the credential set, but they are
	 * independent strings and nothing checks that they belong together.
	 */
	private String clientID;
	private String clientKey;
	private String subscriptionID;
	private String tenantID;
	private String region;
	private String resourceGroup;
	private String storageAccount;
	private String container;
	private String securityGroupName;
	/**
	 * Two sizes are kept, vmSize and vmSizeGen2, and nothing here chooses between them.
	 */
	private String vmSize;
	private String vmSizeGen2;
	/**
	 * The four proxy fields are stored whether or not enableProxy is true, so readers have to test
	 * the flag before using them.
	 */
	private boolean enableProxy;
	private String proxyServerName;
	/**
	 * An int that defaults to 0 and is not range-checked, so a value outside 1 to 65535 is stored
	 * as given.
	 */
	private int proxyServerPort;
	private String proxyUserName;
	private String proxyPassword;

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

	public String getSecurityGroupName() {
		return securityGroupName;
	}

	public void setSecurityGroupName(String securityGroupName) {
		this.securityGroupName = securityGroupName;
	}

	public String getVmSize() {
		return vmSize;
	}

	public void setVmSize(String vmSize) {
		this.vmSize = vmSize;
	}

	public String getVmSizeGen2() {
		return vmSizeGen2;
	}

	public void setVmSizeGen2(String vmSizeGen2) {
		this.vmSizeGen2 = vmSizeGen2;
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
