package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.common.CommonUtil;

/**
 * Helpers of the agent's servlets.
 */
public class Util {

	/** The agent's install folder. */
	public static String getAgentHomePath() {
		return CommonUtil.D2DInstallPath;
	}
}
