package com.ca.arcflash.service.jni.model;

/**
 * A recovery point at a copy destination: its node and the size of its data in bytes.
 */
public class JRestorePoint {
	private String nodeUuid;
	private String dataSize;


	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public String getDataSize() {
		return dataSize;
	}

	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}
}
