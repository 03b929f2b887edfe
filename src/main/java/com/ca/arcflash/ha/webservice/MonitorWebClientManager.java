package com.ca.arcflash.ha.webservice;

import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.monitor.MonitorServer;
import com.ca.arcflash.webservice.WebServiceClientProxy;

/** Connections to the monitor server named in a node's heartbeat job script. */
public class MonitorWebClientManager {
	/** Throws when the monitor cannot be reached or refuses the login. */
	public static WebServiceClientProxy getMonitorWebClientProxy(HeartBeatJobScript heartBeatScript) throws Exception {
		return new WebServiceClientProxy(MonitorServer.connect(heartBeatScript.getHeartBeatMonitorHostName(),
				heartBeatScript.getHeartBeatMonitorUserName(), heartBeatScript.getHeartBeatMonitorPassword()));
	}

	/** 0: no timeout. */
	public static void setRequestTimeout(WebServiceClientProxy client, int timeout) {
		client.setRequestTimeout(timeout);
	}
}
