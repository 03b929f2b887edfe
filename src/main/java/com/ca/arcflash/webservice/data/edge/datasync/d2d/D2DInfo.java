/*
 * Holds a node's uuid, its instance, plan and converter uuids and its D2DType, as the console
 * records it.
 */
package com.ca.arcflash.webservice.data.edge.datasync.d2d;

/** A node as the console knows it. */
public class D2DInfo {
	/**
	 * All four uuids are unchecked strings that default to null.
	 */
	private String nodeUuid;
	private String instanceUuid;
	private String planUuid;
	private String converterUuid;
	/**
	 * D2DType has the single value VSB, so a non-null type is always VSB; it stays null until
	 * setType is called.
	 */
	private D2DType type;

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}

	public String getPlanUuid() {
		return planUuid;
	}

	public void setPlanUuid(String planUuid) {
		this.planUuid = planUuid;
	}

	public String getConverterUuid() {
		return converterUuid;
	}

	public void setConverterUuid(String converterUuid) {
		this.converterUuid = converterUuid;
	}

	public D2DType getType() {
		return type;
	}

	public void setType(D2DType type) {
		this.type = type;
	}
}
