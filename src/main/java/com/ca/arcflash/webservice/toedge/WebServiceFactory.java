package com.ca.arcflash.webservice.toedge;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * Clients of the console's web services.
 */
public class WebServiceFactory {

	/** A client of the service at the WSDL's address. */
	public static Object getEdgeService(String wsdl, Class<?> serviceClass) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(serviceClass);
		factory.setAddress(wsdl.replaceFirst("(?i)\\?wsdl$", ""));
		return factory.create();
	}
}
