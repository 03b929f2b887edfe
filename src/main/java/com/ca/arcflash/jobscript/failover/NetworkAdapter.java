package com.ca.arcflash.jobscript.failover;

import java.util.List;

/** A network adapter of the standby VM. */
public class NetworkAdapter {
	private List<IPSetting> ipSettings;

	public List<IPSetting> getIpSettings() {
		return ipSettings;
	}

	public void setIpSettings(List<IPSetting> ipSettings) {
		this.ipSettings = ipSettings;
	}
}
