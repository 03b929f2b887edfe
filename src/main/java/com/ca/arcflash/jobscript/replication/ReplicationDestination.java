/*
 * Base type for every replication target: the destination protocol, the standby VM's UUID and
 * names, and the per-disk destinations. @XmlSeeAlso names the five subclasses, so a JAXB context
 * built from this class also knows them and can read or write a subclass instance held in a
 * ReplicationDestination field or list.
 */
package com.ca.arcflash.jobscript.replication;

import com.ca.arcflash.jobscript.failover.VirtualizationType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlSeeAlso;

/** Where a node is replicated to. */
@XmlSeeAlso({AmazonEC2Storage.class, MSAzureReplicationDestination.class, NutanixAHVDestination.class, VMwareESXStorage.class, VMwareVirtualCenterStorage.class})
public class ReplicationDestination {
	private VirtualizationType destProtocol;
	private String vmUUID;
	private String vmName;
	private String virtualMachineDisplayName;
	// Starts as an empty list, so the getter returns a list before any setter call;
	// setDiskDestinations(null) would make it null.
	private List<DiskDestination> diskDestinations = new ArrayList<DiskDestination>();

	public VirtualizationType getDestProtocol() {
		return destProtocol;
	}

	public void setDestProtocol(VirtualizationType destProtocol) {
		this.destProtocol = destProtocol;
	}

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVirtualMachineDisplayName() {
		return virtualMachineDisplayName;
	}

	public void setVirtualMachineDisplayName(String virtualMachineDisplayName) {
		this.virtualMachineDisplayName = virtualMachineDisplayName;
	}

	public List<DiskDestination> getDiskDestinations() {
		return diskDestinations;
	}

	public void setDiskDestinations(List<DiskDestination> diskDestinations) {
		this.diskDestinations = diskDestinations;
	}
}
