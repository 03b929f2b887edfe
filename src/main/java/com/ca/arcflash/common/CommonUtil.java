package com.ca.arcflash.common;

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

	private static java.io.File submitIncrementalFile() {
		return new java.io.File(D2DInstallPath + "Configuration\\SubmitIncremental.properties");
	}

	/** The node's incremental backup flag (e.g. incremental_complete), kept by node UUID; null when none. */
	public static synchronized String getSubmitIncrementalFlag(String afGuid, boolean useGUID) throws java.io.IOException {
		java.util.Properties p = new java.util.Properties();
		if (submitIncrementalFile().isFile())
			try (java.io.InputStream in = new java.io.FileInputStream(submitIncrementalFile())) {
				p.load(in);
			}
		return p.getProperty(useGUID ? afGuid : "local");
	}

	public static synchronized void clearSubmitIncrementalFlag(String afGuid, boolean useGUID) throws java.io.IOException {
		java.util.Properties p = new java.util.Properties();
		if (!submitIncrementalFile().isFile())
			return;
		try (java.io.InputStream in = new java.io.FileInputStream(submitIncrementalFile())) {
			p.load(in);
		}
		p.remove(useGUID ? afGuid : "local");
		try (java.io.OutputStream out = new java.io.FileOutputStream(submitIncrementalFile())) {
			p.store(out, null);
		}
	}
}
