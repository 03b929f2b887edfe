/*
 * Records a node's standby VM in the cloud, the snapshots taken for each of its backup sessions,
 * and the volumes converted. The session set is sorted by timestamp through
 * CloudSnapshotSessionInfo.compareTo, and each session holds its per-disk snapshots sorted by disk
 * number.
 */
package com.ca.arcflash.ha.model;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;
import javax.xml.bind.annotation.XmlRootElement;

/** The cloud snapshots of a standby VM, by session. */
@XmlRootElement
public class CloudSnapshotInfo {
	private String nodeId;
	private String nodeName;
	private String vmId;
	private String vmName;
	/**
	 * Starts as an empty TreeSet ordered by session timestamp, so first() is the oldest session
	 * and last() the newest. A session whose timestamp equals one already stored is not added.
	 */
	private SortedSet<CloudSnapshotSessionInfo> vmSnapshots = new TreeSet<CloudSnapshotSessionInfo>();
	/**
	 * Starts empty rather than null, so callers can add to it without a check.
	 */
	private ArrayList<ConvertedVolume> convertedVolumes = new ArrayList<ConvertedVolume>();

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public SortedSet<CloudSnapshotSessionInfo> getVmSnapshots() {
		return vmSnapshots;
	}

	/**
	 * Stores the given set itself, so that set's ordering, and any later changes to it, apply
	 * here.
	 */
	public void setVmSnapshots(SortedSet<CloudSnapshotSessionInfo> vmSnapshots) {
		this.vmSnapshots = vmSnapshots;
	}

	public ArrayList<ConvertedVolume> getConvertedVolumes() {
		return convertedVolumes;
	}

	public void setConvertedVolumes(ArrayList<ConvertedVolume> convertedVolumes) {
		this.convertedVolumes = convertedVolumes;
	}
}
