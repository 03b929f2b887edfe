package com.ca.arcflash.common;

/**
 * Values shared by the agent's services.
 */
public class CommonUtil {
	/** The install folder, read from the registry at start; it ends with a path separator. */
	public static String D2DInstallPath = "";
}
