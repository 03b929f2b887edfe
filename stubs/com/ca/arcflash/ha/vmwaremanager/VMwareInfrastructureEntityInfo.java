// Stand-in for the vCenter / ESX inventory client library: an entity of an inventory view
// (folder, host, datastore, tag or VirtualMachine), read from the inventory description.
package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entity")
@XmlAccessorType(XmlAccessType.FIELD)
public class VMwareInfrastructureEntityInfo {
	private String morId;
	private String name;
	private String type;
	private VM_Info vmInfo;
	private List<VMwareInfrastructureEntityInfo> child = new ArrayList<VMwareInfrastructureEntityInfo>();

	public String getMorId() {
		return morId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public VM_Info getVmInfo() {
		return vmInfo;
	}

	public List<VMwareInfrastructureEntityInfo> getChildren() {
		return child;
	}
}
