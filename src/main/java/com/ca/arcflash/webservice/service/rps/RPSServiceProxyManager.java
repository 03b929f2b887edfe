package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.rps.webservice.endpoint.RPSService4D2D;

import org.apache.log4j.Logger;

/**
 * Clients of the recovery point servers that the plans back up to.
 */
public class RPSServiceProxyManager {
	private static final Logger logger = Logger.getLogger(RPSServiceProxyManager.class);

	public static IRPSService4D2D getRPSServiceClient(String host, String userName, String password, int port,
			String protocol, String uuid) throws Exception {
		logger.debug("Connect to the recovery point server " + protocol + "://" + host + ":" + port);
		return new RPSService4D2D(host, userName, password);
	}

	public static IRPSService4D2D getServiceByHost(RpsHost host) throws Exception {
		return getRPSServiceClient(host.getRhostname(), host.getUsername(), host.getPassword(), host.getPort(),
				host.isHttpProtocol() ? "http" : "https", host.getUuid());
	}
}
