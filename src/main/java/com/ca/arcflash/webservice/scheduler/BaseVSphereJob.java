package com.ca.arcflash.webservice.scheduler;

import com.ca.arcflash.webservice.service.extend.ExtendServiceUtil;

/**
 * What the jobs of a protected node share: whether a job of a type runs for the node.
 */
public abstract class BaseVSphereJob extends BaseJob {

	public static boolean isJobRunning(String nodeUUID, String jobType) {
		return ExtendServiceUtil.isJobRunning(nodeUUID, jobType);
	}
}
