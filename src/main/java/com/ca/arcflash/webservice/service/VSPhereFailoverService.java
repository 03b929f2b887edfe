package com.ca.arcflash.webservice.service;

import com.ca.arcflash.ha.webservice.MonitorWebClientManager;

/** Failover of VMs backed up from vSphere. */
public class VSPhereFailoverService {
	private static final VSPhereFailoverService instance = new VSPhereFailoverService();

	public static VSPhereFailoverService getInstance() {
		return instance;
	}

	/** The VM's monitor starts watching its heartbeat. */
	public void monitorVM(String afGuid) throws Exception {
		MonitorWebClientManager.getMonitorWebClientProxy(HAService.getInstance().getHeartBeatJobScript(afGuid))
				.getFlashServiceR16_5().monitorVMForHA(afGuid);
	}
}
