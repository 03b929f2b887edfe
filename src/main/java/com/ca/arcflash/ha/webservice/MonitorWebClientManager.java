package com.ca.arcflash.ha.webservice;

import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.webservice.WebServiceClientProxy;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;

/**
 * Clients of the monitor server named in a node's heartbeat job script, at the agent port
 * (setting arcflash.monitorPort).
 */
public class MonitorWebClientManager {
	public static WebServiceClientProxy getMonitorWebClientProxy(HeartBeatJobScript heartBeatScript) throws Exception {
		return new WebServiceClientProxy("http://" + heartBeatScript.getHeartBeatMonitorHostName() + ":"
				+ System.getProperty("arcflash.monitorPort", "8093") + "/services/IFlashService_R16_5");
	}

	/** In milliseconds; 0 waits without limit. */
	public static void setRequestTimeout(WebServiceClientProxy client, int timeout) {
		((HTTPConduit) ClientProxy.getClient(client.getFlashServiceR16_5()).getConduit()).getClient().setReceiveTimeout(timeout);
	}
}
