package com.ca.arcflash.webservice.edge.d2dreg;

/** Console applications a node registers with. */
public enum ApplicationType {
	CentralManagement, VirtualConversionManager, vShpereManager
}
