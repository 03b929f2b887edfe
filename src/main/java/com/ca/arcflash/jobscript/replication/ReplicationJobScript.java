/*
 * Describes one node's replication job as an XML root element. It holds the identities of the node
 * and its agent, naming and session settings, backup source details, timing and snapshot count,
 * the virtualization type, the disk transport mode and the list of destinations. All members are
 * plain getter/setter pairs, so JAXB reads and writes it through those public properties by
 * default. The destination list can carry any subclass that ReplicationDestination names in
 * @XmlSeeAlso.
 */
package com.ca.arcflash.jobscript.replication;

import com.ca.arcflash.jobscript.failover.VirtualizationType;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The replication job script of a node. */
@XmlRootElement
public class ReplicationJobScript {
	/**
	 * JAXB's default access binds properties through the public get/set pairs, so renaming an
	 * accessor such as getAFGuid changes the XML element it maps to.
	 */
	private String AFGuid;
	private String jobUUID;
	private String nodeName;
	private String agentNodeName;
	private String agentUUID;
	private String agentVMName;
	private String vmNamePrefix;
	/**
	 * Held as a plain string and returned unchanged by its getter.
	 */
	private String sessionPassword;
	private int backupDestType;
	private boolean backupToRPS;
	private boolean VSphereBackup;
	private long replicateTime;
	/**
	 * An int with no range check; 0 when unset.
	 */
	private int standbySnapshots;
	private VirtualizationType virtualType;
	private TransportMode transportMode;
	/**
	 * Null until set; nothing here creates an empty list, unlike diskDestinations in
	 * ReplicationDestination.
	 */
	private List<ReplicationDestination> replicationDestination;

	public String getAFGuid() {
		return AFGuid;
	}

	public void setAFGuid(String AFGuid) {
		this.AFGuid = AFGuid;
	}

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getAgentNodeName() {
		return agentNodeName;
	}

	public void setAgentNodeName(String agentNodeName) {
		this.agentNodeName = agentNodeName;
	}

	public String getAgentUUID() {
		return agentUUID;
	}

	public void setAgentUUID(String agentUUID) {
		this.agentUUID = agentUUID;
	}

	public String getAgentVMName() {
		return agentVMName;
	}

	public void setAgentVMName(String agentVMName) {
		this.agentVMName = agentVMName;
	}

	public String getVmNamePrefix() {
		return vmNamePrefix;
	}

	public void setVmNamePrefix(String vmNamePrefix) {
		this.vmNamePrefix = vmNamePrefix;
	}

	public String getSessionPassword() {
		return sessionPassword;
	}

	public void setSessionPassword(String sessionPassword) {
		this.sessionPassword = sessionPassword;
	}

	public int getBackupDestType() {
		return backupDestType;
	}

	public void setBackupDestType(int backupDestType) {
		this.backupDestType = backupDestType;
	}

	public boolean getBackupToRPS() {
		return backupToRPS;
	}

	public void setBackupToRPS(boolean backupToRPS) {
		this.backupToRPS = backupToRPS;
	}

	public boolean isVSphereBackup() {
		return VSphereBackup;
	}

	public void setVSphereBackup(boolean VSphereBackup) {
		this.VSphereBackup = VSphereBackup;
	}

	public long getReplicateTime() {
		return replicateTime;
	}

	public void setReplicateTime(long replicateTime) {
		this.replicateTime = replicateTime;
	}

	public int getStandbySnapshots() {
		return standbySnapshots;
	}

	public void setStandbySnapshots(int standbySnapshots) {
		this.standbySnapshots = standbySnapshots;
	}

	public VirtualizationType getVirtualType() {
		return virtualType;
	}

	public void setVirtualType(VirtualizationType virtualType) {
		this.virtualType = virtualType;
	}

	public TransportMode getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(TransportMode transportMode) {
		this.transportMode = transportMode;
	}

	public List<ReplicationDestination> getReplicationDestination() {
		return replicationDestination;
	}

	public void setReplicationDestination(List<ReplicationDestination> replicationDestination) {
		this.replicationDestination = replicationDestination;
	}

	/** How disks reach the standby VM. */
	public static enum TransportMode {
		/**
		 * The two transport choices; JAXB writes an enum constant by its name, so renaming one
		 * changes the XML value.
		 */
		HotAdd, ISCSI
	}

	/**
	 * Declared after the nested enum but otherwise an ordinary property, null until set.
	 */
	private String backupDestination;

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}
}
