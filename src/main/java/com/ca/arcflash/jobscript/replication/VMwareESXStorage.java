/*
 * Adds three password fields, each a plain string get/set, to the base destination data. It is
 * named in ReplicationDestination's @XmlSeeAlso and is the parent of VMwareVirtualCenterStorage,
 * which inherits all three.
 */
package com.ca.arcflash.jobscript.replication;

/** Replication to a VMware ESX server. */
public class VMwareESXStorage extends ReplicationDestination {
	private String ESXPassword;
	private String HAMonitorPassword;
	private String password;

	public String getESXPassword() {
		return ESXPassword;
	}

	public void setESXPassword(String ESXPassword) {
		this.ESXPassword = ESXPassword;
	}

	public String getHAMonitorPassword() {
		return HAMonitorPassword;
	}

	public void setHAMonitorPassword(String HAMonitorPassword) {
		this.HAMonitorPassword = HAMonitorPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
