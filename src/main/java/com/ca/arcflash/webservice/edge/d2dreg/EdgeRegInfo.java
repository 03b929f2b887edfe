/*
 * Holds the console a node is registered with as four bean properties.
 * D2DEdgeRegistration.getEdgeRegInfo fills it by JAXB unmarshalling the file
 * EdgeRegInfo_<type>.xml in the data folder, so an element missing from that file leaves its
 * String null.
 */
package com.ca.arcflash.webservice.edge.d2dreg;

/** The console a node is registered with. */
public class EdgeRegInfo {
	private String edgeHostName;
	private String edgeUUID;
	private String edgeWSDL;
	/**
	 * A primitive, so it reads as false, not null, when the file has no such element.
	 */
	private boolean managedByArcserveCloud;

	public String getEdgeHostName() {
		return edgeHostName;
	}

	public void setEdgeHostName(String edgeHostName) {
		this.edgeHostName = edgeHostName;
	}

	public String getEdgeUUID() {
		return edgeUUID;
	}

	public void setEdgeUUID(String edgeUUID) {
		this.edgeUUID = edgeUUID;
	}

	public String getEdgeWSDL() {
		return edgeWSDL;
	}

	public void setEdgeWSDL(String edgeWSDL) {
		this.edgeWSDL = edgeWSDL;
	}

	public boolean isManagedByArcserveCloud() {
		return managedByArcserveCloud;
	}

	public void setManagedByArcserveCloud(boolean managedByArcserveCloud) {
		this.managedByArcserveCloud = managedByArcserveCloud;
	}
}
