package com.ca.arcflash.webservice.virtualstandby;

import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyNodeJobScript;
import com.ca.arcflash.virtualstandby.webservice.data.VirtualStandbyPolicySetting;

/** Runs the conversion job of a node's standby task. */
public interface VirtualStandbyCommand {
	/** 0 done, 1 failed, 2 cancelled, -1 nothing to convert. */
	int executeReplicate(String jobUUID, VirtualStandbyNodeJobScript jobScript, VirtualStandbyPolicySetting vsbSetting);
}
