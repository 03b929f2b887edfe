package com.ca.arcflash.failover;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;

import java.io.Serializable;

/** A failover of a node to its standby VM on one platform. */
public abstract class PreFailoverCommand implements Serializable {
	private static final long serialVersionUID = -1360286146946470283L;

	/** Fails over to the session sessionGuid, or to the latest converted one when it is null. */
	public abstract int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover)
			throws Exception;

	/** Makes the session bootable on the standby VM before it boots; 0 when done. Platforms that need nothing keep this. */
	public int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long jobID)
			throws Exception {
		return 0;
	}
}
