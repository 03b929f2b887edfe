/*
 * Builds clients for recovery point servers. The core overload takes a protocol string and turns
 * any construction error into a ServiceException that names the host. The ProtocolType overload
 * and getServiceByHost both lead into it, and makeRPSServiceURL formats a service address.
 */
package com.ca.arcflash.webservice.service.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.rps.webservice.endpoint.RPSService4D2D;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.util.ProtocolType;

import org.apache.log4j.Logger;

/**
 * Clients of the recovery point servers that the plans back up to.
 */
public class RPSServiceProxyManager {
	private static final Logger logger = Logger.getLogger(RPSServiceProxyManager.class);

	public static IRPSService4D2D getRPSServiceClient(String host, String userName, String password, int port,
			String protocol, String uuid) throws ServiceException {
		// Logs the protocol, host and port as given.
		logger.debug("Connect to the recovery point server " + protocol + "://" + host + ":" + port);
		try {
			return new RPSService4D2D(host, userName, password);
		} catch (Exception e) {
			// Any exception from building the client is reported as Common_CannotConnectRPSServer,
			// with the host as its argument.
			throw new ServiceException(FlashServiceErrorCode.Common_CannotConnectRPSServer, new Object[] { host });
		}
	}

	public static IRPSService4D2D getRPSServiceClient(String host, String userName, String password, int port,
			ProtocolType protocol, String uuid) throws ServiceException {
		// Maps Http to "http:" and every other ProtocolType to "https:".
		return getRPSServiceClient(host, userName, password, port, protocol == ProtocolType.Http ? "http:" : "https:", uuid);
	}

	/** The address of a service of the server; protocol ends with its colon ("http:"). */
	public static String makeRPSServiceURL(String host, String protocol, int port, String path) {
		return protocol + "//" + host + ":" + port + path;
	}

	public static IRPSService4D2D getServiceByHost(RpsHost host) throws Exception {
		// Takes every value from the RpsHost and picks the protocol with isHttpProtocol.
		return getRPSServiceClient(host.getRhostname(), host.getUsername(), host.getPassword(), host.getPort(),
				host.isHttpProtocol() ? "http" : "https", host.getUuid());
	}
}
