package com.ca.arcflash.webservice.edge.d2dreg;

import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * The node's registrations with consoles, one file per application in the configuration folder.
 */
public class D2DEdgeRegistration {

	/** The registration for the application, or null when the node is not registered. */
	public EdgeRegInfo getEdgeRegInfo(ApplicationType type) {
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), "EdgeRegInfo_" + type + ".xml");
		return file.isFile() ? JAXB.unmarshal(file, EdgeRegInfo.class) : null;
	}
}
