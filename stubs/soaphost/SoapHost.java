// Host of the server stand-ins (console, monitor, drivers): embedded Tomcat on 127.0.0.1 that publishes
// one web service implementation at http://127.0.0.1:<port>/services/<name>, or serves one servlet.
package soaphost;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

public class SoapHost {

	public static Tomcat start(int port, String name, Object implementor) throws Exception {
		CXFNonSpringServlet servlet = new CXFNonSpringServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void loadBus(ServletConfig config) {
				super.loadBus(config);
				new EndpointImpl(getBus(), implementor).publish("/" + name);
			}
		};
		return serve(port, name, servlet, "/services/*");
	}

	/** Serves the servlet at the mapping on the port (0: a free one; Tomcat's connector then tells which). */
	public static Tomcat serve(int port, String name, Servlet servlet, String mapping) throws Exception {
		Tomcat tomcat = new Tomcat();
		File base = Files.createTempDirectory(name).toFile();
		tomcat.setBaseDir(base.getPath());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("", base.getPath());
		context.setParentClassLoader(SoapHost.class.getClassLoader());
		Tomcat.addServlet(context, name, servlet).setLoadOnStartup(1);
		context.addServletMappingDecoded(mapping, name);
		tomcat.start();
		return tomcat;
	}
}
