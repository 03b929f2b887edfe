package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;

import java.io.File;

import javax.xml.bind.JAXB;

/** The scheduled export (copy) settings of a node or VM, one XML file each. */
public class ScheduledExportConfigurationXMLDAO {

	public ScheduledExportConfiguration get(String fileName) {
		return JAXB.unmarshal(new File(fileName), ScheduledExportConfiguration.class);
	}

	public void save(ScheduledExportConfiguration configuration, String fileName) {
		JAXB.marshal(configuration, new File(fileName));
	}
}
