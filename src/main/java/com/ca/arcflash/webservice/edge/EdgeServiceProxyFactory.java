package com.ca.arcflash.webservice.edge;

import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;

/**
 * Clients of the console that manages the node from the cloud.
 */
public class EdgeServiceProxyFactory {

	public static <T> T createProxy(Class<T> serviceClass, EdgeRegInfo info) {
		return serviceClass.cast(WebServiceFactory.getEdgeService(info.getEdgeWSDL(), serviceClass));
	}
}
