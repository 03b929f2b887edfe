package com.ca.arcflash.common;

/**
 * Values shared by the agent's services.
 */
public class CommonUtil {
	/** The install folder, read from the registry at start; it ends with a path separator. */
	public static String D2DInstallPath = "";

	/** The frames of a stack trace, one a line. */
	public static String getExceptionStackMessage(StackTraceElement[] stack) {
		StringBuilder text = new StringBuilder();
		for (StackTraceElement frame : stack)
			text.append("\tat ").append(frame).append('\n');
		return text.toString();
	}
}
