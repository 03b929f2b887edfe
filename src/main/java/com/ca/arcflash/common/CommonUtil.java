package com.ca.arcflash.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Values shared by the agent's services.
 */
public class CommonUtil {
	/** The install folder, read from the registry at start; it ends with a path separator. */
	public static String D2DInstallPath = "";
	/** The install folder of the standby (HA) parts: the same folder. */
	public static String D2DHAInstallPath = "";

	/** The frames of a stack trace, one a line. */
	public static String getExceptionStackMessage(StackTraceElement[] stack) {
		StringBuilder text = new StringBuilder();
		for (StackTraceElement frame : stack)
			text.append("\tat ").append(frame).append('\n');
		return text.toString();
	}

	/** A UNC path (\\\\server\\share) is on another machine. */
	public static boolean isRemote(String path) {
		return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
	}

	private static File submitIncrementalFile() {
		return new File(D2DInstallPath + "Configuration\\SubmitIncremental.properties");
	}

	private static Properties loadSubmitIncrementalFlags() throws IOException {
		Properties p = new Properties();
		if (submitIncrementalFile().isFile())
			try (InputStream in = new FileInputStream(submitIncrementalFile())) {
				p.load(in);
			}
		return p;
	}

	/** The node's incremental backup flag (e.g. incremental_complete), kept by node UUID; null when none. */
	public static synchronized String getSubmitIncrementalFlag(String afGuid, boolean useGUID) throws IOException {
		return loadSubmitIncrementalFlags().getProperty(useGUID ? afGuid : "local");
	}

	public static synchronized void clearSubmitIncrementalFlag(String afGuid, boolean useGUID) throws IOException {
		if (!submitIncrementalFile().isFile())
			return;
		Properties p = loadSubmitIncrementalFlags();
		p.remove(useGUID ? afGuid : "local");
		try (OutputStream out = new FileOutputStream(submitIncrementalFile())) {
			p.store(out, null);
		}
	}
}
