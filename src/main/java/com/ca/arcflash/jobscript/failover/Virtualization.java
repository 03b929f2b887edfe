/*
 * Serves as the base of every failover target, holding the VM's display name, VM name, UUID and
 * network adapters. @XmlSeeAlso registers the AmazonEC2, MSAzure and NutanixAHV subclasses so JAXB
 * can marshal them where this type is declared.
 */
package com.ca.arcflash.jobscript.failover;

import java.util.List;
import javax.xml.bind.annotation.XmlSeeAlso;

/** Where a node fails over to. */
@XmlSeeAlso({AmazonEC2.class, MSAzure.class, NutanixAHV.class})
public class Virtualization {
	// virtualMachineDisplayName and vmname are separate fields, and each setter changes only its
	// own.
	private String virtualMachineDisplayName;
	private String vmname;
	private String uuid;
	private List<NetworkAdapter> networkAdapters;

	public String getVirtualMachineDisplayName() {
		return virtualMachineDisplayName;
	}

	public void setVirtualMachineDisplayName(String virtualMachineDisplayName) {
		this.virtualMachineDisplayName = virtualMachineDisplayName;
	}

	public String getVmname() {
		return vmname;
	}

	public void setVmname(String vmname) {
		this.vmname = vmname;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<NetworkAdapter> getNetworkAdapters() {
		return networkAdapters;
	}

	public void setNetworkAdapters(List<NetworkAdapter> networkAdapters) {
		this.networkAdapters = networkAdapters;
	}
}
