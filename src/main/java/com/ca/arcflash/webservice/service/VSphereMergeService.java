package com.ca.arcflash.webservice.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The merge schedule of the nodes, kept in Configuration/MergeSchedule.properties: node UUID =
 * "manual" when merges run only by hand, else the time the next merge is scheduled at.
 */
public class VSphereMergeService {
	private static final Logger logger = Logger.getLogger(VSphereMergeService.class);
	private static final VSphereMergeService instance = new VSphereMergeService();

	public static VSphereMergeService getInstance() {
		return instance;
	}

	/**
	 * Returns "showManualMerge" for a node merged by hand, its next merge time, or null when it has
	 * no merge schedule.
	 */
	public String getMergeScheduleTime(String nodeUUID) {
		File file = new File(ServiceContext.getInstance().getDataFolderPath(), "MergeSchedule.properties");
		Properties schedule = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				schedule.load(in);
			} catch (IOException e) {
				logger.error("Failed to read " + file, e);
			}
		}
		String time = schedule.getProperty(nodeUUID);
		return "manual".equalsIgnoreCase(time) ? "showManualMerge" : time;
	}
}
