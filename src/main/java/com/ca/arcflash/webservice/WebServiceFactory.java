package com.ca.arcflash.webservice;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/** Clients of other agents' web services. */
public class WebServiceFactory {

	/**
	 * A client of the agent's service serviceName at protocol (http or https) host:port. The
	 * timeouts are in milliseconds; 0 waits without limit.
	 */
	public static WebServiceClientProxy getFlassService(String protocol, String host, int port, String serviceName, int connectTimeout,
			int requestTimeout) {
		String scheme = protocol == null ? "http" : protocol.replace(":", "").toLowerCase();
		WebServiceClientProxy proxy = new WebServiceClientProxy(scheme + "://" + host + ":" + port + "/services/" + serviceName);
		HTTPClientPolicy policy = ((HTTPConduit) ClientProxy.getClient(proxy.getServiceV2()).getConduit()).getClient();
		policy.setConnectionTimeout(connectTimeout);
		policy.setReceiveTimeout(requestTimeout);
		return proxy;
	}
}
