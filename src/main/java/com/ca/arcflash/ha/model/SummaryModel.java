/*
 * Bean holding one virtualization platform type for a node's standby; the value is null until set.
 */
package com.ca.arcflash.ha.model;

import com.ca.arcflash.jobscript.failover.VirtualizationType;

/** Summary of a node's virtual standby. */
public class SummaryModel {
	private VirtualizationType platformType;

	public VirtualizationType getPlatformType() {
		return platformType;
	}

	public void setPlatformType(VirtualizationType platformType) {
		this.platformType = platformType;
	}
}
