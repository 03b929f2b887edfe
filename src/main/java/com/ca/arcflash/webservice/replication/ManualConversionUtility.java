package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;
import com.ca.arcflash.webservice.common.HostNameUtil;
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

	/** A standby task that names no monitor (master proxy) converts only. */
	public static boolean isVSBWithoutHASupport(VirtualStandbyPolicySetting setting) {
		return setting == null || setting.getVsbProxyInfo() == null || setting.getVsbProxyInfo().getVsbMasterProxyNodeInfo() == null
				|| StringUtil.isEmptyOrNull(setting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().getProxyServerName());
	}

	public static boolean isVSBOnMSP(VirtualStandbyPolicySetting setting) {
		return Boolean.TRUE.equals(setting.getBackupToRPS()) && isVSBWithoutHASupport(setting);
	}

	/** The task's monitor is another site's machine than this converter, and the sessions come from a recovery point server. */
	public static boolean isCrossSite(VirtualStandbyPolicySetting setting) {
		return Boolean.TRUE.equals(setting.getBackupToRPS()) && !isVSBWithoutHASupport(setting)
				&& !HostNameUtil.getLocalHostName().equalsIgnoreCase(setting.getVsbProxyInfo().getVsbMasterProxyNodeInfo().getProxyServerName());
	}
}
