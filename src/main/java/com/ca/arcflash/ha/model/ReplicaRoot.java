/*
 * Base replica record for the cloud and Nutanix subclasses listed in XmlSeeAlso, which lets JAXB
 * marshal and unmarshal whichever subclass a ReplicaRoot field holds. It carries the standby VM's
 * UUID and name, the replica time, the last replicated session and the disk destinations.
 */
package com.ca.arcflash.ha.model;

import com.ca.arcflash.jobscript.replication.DiskDestination;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlSeeAlso;

/** The standby VM that a node is replicated to. */
@XmlSeeAlso({AmazonEC2ReplicaRoot.class, AzureReplicaRoot.class, NutanixReplicaRoot.class})
public class ReplicaRoot {
	private boolean sendToMonitor;
	private String vmuuid;
	private String vmname;
	private long replicaTime;
	private String latestReplicatedSession;
	// Starts as an empty list, so a fresh object can be appended to at once; the setter stores
	// whatever list it is given, null included, and the getter returns that same list rather than
	// a copy.
	private List<DiskDestination> diskDestinations = new ArrayList<DiskDestination>();

	public boolean isSendToMonitor() {
		return sendToMonitor;
	}

	public void setSendToMonitor(boolean sendToMonitor) {
		this.sendToMonitor = sendToMonitor;
	}

	public String getVmuuid() {
		return vmuuid;
	}

	public void setVmuuid(String vmuuid) {
		this.vmuuid = vmuuid;
	}

	public String getVmname() {
		return vmname;
	}

	public void setVmname(String vmname) {
		this.vmname = vmname;
	}

	public long getReplicaTime() {
		return replicaTime;
	}

	public void setReplicaTime(long replicaTime) {
		this.replicaTime = replicaTime;
	}

	public String getLatestReplicatedSession() {
		return latestReplicatedSession;
	}

	public void setLatestReplicatedSession(String latestReplicatedSession) {
		this.latestReplicatedSession = latestReplicatedSession;
	}

	public List<DiskDestination> getDiskDestinations() {
		return diskDestinations;
	}

	public void setDiskDestinations(List<DiskDestination> diskDestinations) {
		this.diskDestinations = diskDestinations;
	}
}
