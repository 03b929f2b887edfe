package com.ca.arcflash.webservice.edge.d2dreg;

import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * The node's registrations with consoles, one file per application in the configuration folder.
 */
public class D2DEdgeRegistration {
	private static final Logger logger = Logger.getLogger(D2DEdgeRegistration.class);

	/** The registration for the application, or null when the node is not registered. */
	public EdgeRegInfo getEdgeRegInfo(ApplicationType type) {
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), "EdgeRegInfo_" + type + ".xml");
		return file.isFile() ? JAXB.unmarshal(file, EdgeRegInfo.class) : null;
	}

	/** The console's address; null when the agent is not registered. */
	public String getConsoleUrl() {
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), "EdgeRegistration.properties");
		if (!file.isFile())
			return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			logger.error("Failed to read " + file, e);
		}
		return p.getProperty("consoleUrl");
	}
}
