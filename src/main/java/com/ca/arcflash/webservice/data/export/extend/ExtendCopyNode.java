package com.ca.arcflash.webservice.data.export.extend;

/**
 * A node of a plan whose recovery points are copied, and the folder they are copied to.
 */
public class ExtendCopyNode {
	private String nodeUUID;
	private String destination;


	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/** The same node, whatever its destination. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ExtendCopyNode && String.valueOf(nodeUUID).equals(String.valueOf(((ExtendCopyNode) o).nodeUUID));
	}

	@Override
	public int hashCode() {
		return String.valueOf(nodeUUID).hashCode();
	}
}
