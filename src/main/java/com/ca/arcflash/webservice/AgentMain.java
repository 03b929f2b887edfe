/*
 * Builds and runs an embedded Tomcat for the agent. It reads its settings from system properties
 * prefixed with arcflash., binds the connector to the loopback address, and sets up one root
 * context holding the agent listener, the VolumeSpace filter on every path and three servlets.
 * start returns the running server so that stop can shut it down. main starts the server,
 * registers stop as a shutdown hook and then blocks until the server ends.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.servlet.AgentCXFServlet;
import com.ca.arcflash.webservice.servlet.AgentContextListener;
import com.ca.arcflash.webservice.servlet.DownloadServlet;
import com.ca.arcflash.webservice.servlet.OAuth2Callback;
import com.ca.arcflash.webservice.servlet.VolumeSpace;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Starts the agent web service in embedded Tomcat on 127.0.0.1. Its settings are system
 * properties; the README lists them.
 */
public class AgentMain {

	public static final String OAUTH2_CALLBACK_PATH = "/oauth2callback";
	public static final String SERVICES_PATH = "/services";
	public static final String DOWNLOAD_PATH = "/download";

	private static String setting(String name, String defaultValue) {
		// For example, setting("port", "8090") reads arcflash.port and falls back to 8090 when
		// that property is not set.
		return System.getProperty("arcflash." + name, defaultValue);
	}

	public static Tomcat start() throws LifecycleException {
		Tomcat tomcat = new Tomcat();
		// The path is made absolute and created first, because both the server's base directory
		// and the context's document base use it.
		File base = new File(setting("tomcatDir", "target/tomcat")).getAbsoluteFile();
		base.mkdirs();
		tomcat.setBaseDir(base.getPath());
		// A port value that is not a number fails here with NumberFormatException, before anything
		// is started.
		tomcat.setPort(Integer.parseInt(setting("port", "8090")));
		tomcat.getConnector().setProperty("address", "127.0.0.1");

		Context context = tomcat.addContext("", base.getPath());
		// Lets the context load classes through this class's loader, which is where the servlets,
		// filter and listener come from.
		context.setParentClassLoader(AgentMain.class.getClassLoader());
		context.addParameter("MonitorAgentStatus", setting("monitorAgentStatus", "true"));
		context.addParameter("AgentStatusMonitorInterval", setting("monitorInterval", "60"));
		context.addApplicationListener(AgentContextListener.class.getName());

		FilterDef volumeSpace = new FilterDef();
		volumeSpace.setFilterName("VolumeSpace");
		volumeSpace.setFilter(new VolumeSpace());
		volumeSpace.addInitParameter("WarningAgentInstallPathThreshold", setting("warningThreshold", "2048"));
		volumeSpace.addInitParameter("ErrorAgentInstallPathThreshold", setting("errorThreshold", "1024"));
		context.addFilterDef(volumeSpace);
		FilterMap volumeSpaceMap = new FilterMap();
		volumeSpaceMap.setFilterName("VolumeSpace");
		// Every request, including those to the services and download paths, passes through
		// VolumeSpace before it reaches a servlet.
		volumeSpaceMap.addURLPattern("/*");
		context.addFilterMap(volumeSpaceMap);

		Tomcat.addServlet(context, "OAuth2Callback", new OAuth2Callback());
		context.addServletMappingDecoded(OAUTH2_CALLBACK_PATH, "OAuth2Callback");
		Tomcat.addServlet(context, "Download", new DownloadServlet());
		context.addServletMappingDecoded(DOWNLOAD_PATH, "Download");
		// Load-on-startup 1 makes Tomcat build the CXF servlet when the server starts rather than
		// at the first request.
		Tomcat.addServlet(context, "CXFServlet", new AgentCXFServlet()).setLoadOnStartup(1);
		context.addServletMappingDecoded(SERVICES_PATH + "/*", "CXFServlet");

		tomcat.start();
		return tomcat;
	}

	public static void stop(Tomcat tomcat) throws LifecycleException {
		tomcat.stop();
		tomcat.destroy();
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop(tomcat);
			} catch (LifecycleException e) {
				e.printStackTrace();
			}
		}));
		// Blocks the main thread in the server's await until the server is told to shut down; the
		// hook registered above stops it when the process exits.
		tomcat.getServer().await();
	}
}
