/*
 * Wraps the list of cloud driver files as an XML root element.
 */
package com.ca.arcflash.ha.model;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/** The driver files known in cloud storage. */
@XmlRootElement
public class CloudDriverFiles {
	/**
	 * Null until it is set or read from XML, so callers must check before iterating.
	 */
	private List<CloudDriverFileInfo> driverFiles;

	public List<CloudDriverFileInfo> getDriverFiles() {
		return driverFiles;
	}

	public void setDriverFiles(List<CloudDriverFileInfo> driverFiles) {
		this.driverFiles = driverFiles;
	}
}
