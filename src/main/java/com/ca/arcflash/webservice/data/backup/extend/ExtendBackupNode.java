package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A node of a Microsoft 365, Oracle or CIFS plan: the account or share it backs up, and where to.
 */
public class ExtendBackupNode {
	private String nodeUUID;
	private String nodeName;
	private String userName;
	private String destination;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
}
