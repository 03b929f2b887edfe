package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.service.HAService;

/** Conversions started by hand, without a heartbeat monitor to fail over on its own. */
public class ManualConversionUtility {
	/** No monitor watches the node: its standby VM is only converted, never failed over on its own. */
	public static boolean isVSBWithoutHASupport(ReplicationJobScript jobScript) {
		HeartBeatJobScript heartBeat = jobScript == null ? null : HAService.getInstance().getHeartBeatJobScript(jobScript.getAFGuid());
		return heartBeat == null || StringUtil.isEmptyOrNull(heartBeat.getHeartBeatMonitorHostName());
	}

	/** A manual conversion of sessions that a recovery point server keeps for a managed service provider. */
	public static boolean isVSBOnMSP(ReplicationJobScript jobScript) {
		return jobScript.getBackupToRPS() && isVSBWithoutHASupport(jobScript);
	}
}
