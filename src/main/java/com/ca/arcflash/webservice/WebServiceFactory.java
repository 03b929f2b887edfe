package com.ca.arcflash.webservice;

/** Clients of other agents' web services. */
public class WebServiceFactory {

	/** A client of the agent's service serviceName at protocol (http or https) host:port. */
	public static WebServiceClientProxy getFlassService(String protocol, String host, int port, String serviceName, int connectTimeout,
			int requestTimeout) {
		String scheme = protocol == null ? "http" : protocol.replace(":", "").toLowerCase();
		return new WebServiceClientProxy(scheme + "://" + host + ":" + port + "/services/" + serviceName);
	}
}
