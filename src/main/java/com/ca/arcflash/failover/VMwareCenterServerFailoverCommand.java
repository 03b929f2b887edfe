package com.ca.arcflash.failover;

import com.ca.arcflash.jobscript.failover.FailoverJobScript;

/** Failover to a standby VM on VMware vCenter Server, whose host this agent cannot reach: it fails with a logged reason. */
public class VMwareCenterServerFailoverCommand extends PreFailoverCommand {
	private static final long serialVersionUID = 1L;

	@Override
	public int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover) throws Exception {
		return failPlatformNotAvailable(jobID, jobScript, "VMware vCenter Server");
	}
}
