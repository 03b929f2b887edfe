/*
 * Records each node UUID added for activity log sync once per process. An in-memory concurrent set
 * filters out repeats, and each first-time UUID is appended as a line to a text file.
 */
package com.ca.arcflash.service.common;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The nodes whose activity log is synchronized to the console; each one added is recorded in
 * Logs/ActivityLogSync.txt under the install folder.
 */
public class ActivityLogSyncher {
	private static final Logger logger = Logger.getLogger(ActivityLogSyncher.class);
	private static final ActivityLogSyncher instance = new ActivityLogSyncher();
	private final Set<String> nodes = ConcurrentHashMap.newKeySet();

	public static ActivityLogSyncher getInstance() {
		return instance;
	}

	public void addVM(String nodeUUID) {
		// add returns false for a UUID already present, so repeats return before touching the
		// file. A failed write still leaves the UUID in the set, so that UUID is not retried.
		if (!nodes.add(nodeUUID))
			return;
		File file = new File(new File(CommonUtil.D2DInstallPath, "Logs"), "ActivityLogSync.txt");
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (nodeUUID + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			logger.error("Failed to record the activity log sync of " + nodeUUID, e);
		}
	}
}
