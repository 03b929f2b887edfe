/*
 * Extends the CXF servlet so that, once its bus is loaded, that bus becomes the default and two
 * service implementations are published at relative addresses under the servlet's path.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.VirtualStandbyServiceImpl;

import javax.servlet.ServletConfig;
import javax.xml.ws.Endpoint;

import org.apache.cxf.BusFactory;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * Publishes the agent's web service endpoints under the servlet's path.
 */
public class AgentCXFServlet extends CXFNonSpringServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void loadBus(ServletConfig servletConfig) {
		super.loadBus(servletConfig);
		// Set before the publish calls so the endpoints below attach to this servlet's bus.
		BusFactory.setDefaultBus(getBus());
		Endpoint.publish("/FlashServiceImpl", new FlashServiceImpl());
		Endpoint.publish("/VirtualStandbyServiceImpl", new VirtualStandbyServiceImpl());
	}
}
