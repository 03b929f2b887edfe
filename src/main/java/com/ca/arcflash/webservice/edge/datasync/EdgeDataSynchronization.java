package com.ca.arcflash.webservice.edge.datasync;

import com.ca.arcflash.webservice.service.ServiceContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Marks that the node's data changed and must be synchronized to the console: the flag file
 * Configuration/EdgeSyncData.flag holds the time it was set.
 */
public class EdgeDataSynchronization {
	private static final Logger logger = Logger.getLogger(EdgeDataSynchronization.class);

	public static void SetSyncDataFlag() {
		File flag = new File(ServiceContext.getInstance().getDataFolderPath(), "EdgeSyncData.flag");
		try {
			Files.write(flag.toPath(), String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("Failed to set the data synchronization flag", e);
		}
	}
}
