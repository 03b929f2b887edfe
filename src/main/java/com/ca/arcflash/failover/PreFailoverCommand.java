package com.ca.arcflash.failover;

import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;

import java.io.Serializable;

import org.apache.log4j.Logger;

/** A failover of a node to its standby VM on one platform. */
public abstract class PreFailoverCommand implements Serializable {
	private static final long serialVersionUID = -1360286146946470283L;
	private static final Logger log = Logger.getLogger(PreFailoverCommand.class);

	/** Fails over to the session sessionGuid, or to the latest converted one when it is null. */
	public abstract int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover)
			throws Exception;

	/** Makes the session bootable on the standby VM before it boots; 0 when done. Platforms that need nothing keep this. */
	public int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long jobID)
			throws Exception {
		return 0;
	}

	/** Fails the job of a platform whose host this agent cannot reach, with the reason logged; returns 1. */
	protected int failPlatformNotAvailable(String jobID, FailoverJobScript jobScript, String platform) {
		String msg = FailoverMessage.getResource("FAILOVER_PLATFORM_NOT_AVAILABLE", platform);
		log.error(msg);
		HACommon.addActivityLogByAFGuid("FAILOVER_PLATFORM_NOT_AVAILABLE", new String[] { platform }, 2L, Long.parseLong(jobID), 1075445765L,
				MessageIDEnum.MsgID_failover_ret_msg, new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
		return 1;
	}
}
