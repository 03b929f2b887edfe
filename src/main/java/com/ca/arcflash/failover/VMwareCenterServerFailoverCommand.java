package com.ca.arcflash.failover;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;

import org.apache.log4j.Logger;

/** Failover to a standby VM on VMware vCenter Server, whose host this agent cannot reach: it fails with a logged reason. */
public class VMwareCenterServerFailoverCommand extends PreFailoverCommand {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(VMwareCenterServerFailoverCommand.class);

	@Override
	public int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover) throws Exception {
		String msg = FailoverMessage.getResource("FAILOVER_PLATFORM_NOT_AVAILABLE", "VMware vCenter Server");
		log.error(msg);
		HACommon.addActivityLogByAFGuid("FAILOVER_PLATFORM_NOT_AVAILABLE", new String[] { "VMware vCenter Server" }, 2L, Long.parseLong(jobID), 1075445765L,
				MessageIDEnum.MsgID_failover_ret_msg, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
		return 1;
	}
}
