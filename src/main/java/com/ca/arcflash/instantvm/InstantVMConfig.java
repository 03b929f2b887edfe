/*
 * JAXB root element holding the settings of one instant VM job, so the whole job can be written to
 * or read from one XML document. It carries the job's identity (a UUID, a numeric ID and a type),
 * node identifiers, a VM configuration path, the target hypervisor, two flags, and the list of
 * nodes, each an InstantVMNode with its own session and VM details.
 */
package com.ca.arcflash.instantvm;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The job script of an instant VM job. */
@XmlRootElement
public class InstantVMConfig {
	private String IVMJobUUID;
	private String nodeUUID;
	private long jobID;
	private int jobType;
	private int diskType;
	private String currentNodeUUID;
	private String vmConfigPath;
	/**
	 * One of the four HypervisorType constants, or null until set; JAXB writes the enum by its
	 * constant name.
	 */
	private HypervisorType hypervisorType;
	/**
	 * Both flags default to false when they are left out of the XML.
	 */
	private boolean needPowerOn;
	private boolean needInstallNFSFeature;
	/**
	 * Null until set rather than empty, so callers check it before iterating.
	 */
	private List<InstantVMNode> instantVMNodes;

	public String getIVMJobUUID() {
		return IVMJobUUID;
	}

	public void setIVMJobUUID(String IVMJobUUID) {
		this.IVMJobUUID = IVMJobUUID;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getDiskType() {
		return diskType;
	}

	public void setDiskType(int diskType) {
		this.diskType = diskType;
	}

	public String getCurrentNodeUUID() {
		return currentNodeUUID;
	}

	public void setCurrentNodeUUID(String currentNodeUUID) {
		this.currentNodeUUID = currentNodeUUID;
	}

	public String getVmConfigPath() {
		return vmConfigPath;
	}

	public void setVmConfigPath(String vmConfigPath) {
		this.vmConfigPath = vmConfigPath;
	}

	public HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public boolean isNeedPowerOn() {
		return needPowerOn;
	}

	public void setNeedPowerOn(boolean needPowerOn) {
		this.needPowerOn = needPowerOn;
	}

	public boolean isNeedInstallNFSFeature() {
		return needInstallNFSFeature;
	}

	public void setNeedInstallNFSFeature(boolean needInstallNFSFeature) {
		this.needInstallNFSFeature = needInstallNFSFeature;
	}

	public List<InstantVMNode> getInstantVMNodes() {
		return instantVMNodes;
	}

	public void setInstantVMNodes(List<InstantVMNode> instantVMNodes) {
		this.instantVMNodes = instantVMNodes;
	}
}
