/*
 * Builds a CXF JAX-WS proxy of IFlashService_R16_5 once, in the constructor, bound to the given
 * address, and keeps the host part of that address.
 */
package com.ca.arcflash.webservice;

import java.net.URI;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * A client of another agent's web service at the given address.
 */
public class WebServiceClientProxy {
	private final IFlashService_R16_5 service;

	private final String host;

	public WebServiceClientProxy(String address) {
		// URI.create throws IllegalArgumentException on a malformed address, and getHost returns
		// null when the address has no host part.
		host = URI.create(address).getHost();
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(IFlashService_R16_5.class);
		factory.setAddress(address);
		service = (IFlashService_R16_5) factory.create();
	}

	/**
	 * This getter and getFlashServiceR16_5 return the same proxy instance.
	 */
	public IFlashService_R16_5 getServiceV2() {
		return service;
	}

	public IFlashService_R16_5 getFlashServiceR16_5() {
		return service;
	}

	public String getHost() {
		return host;
	}
}
