/*
 * Checks the cloud virtual standby licence check in three states of one agent. With no console
 * registration file, the check returns VALID. Once the agent is registered with a console whose
 * UUID matches, the check returns INVALID with no licence and a required-licence entry, and writes
 * that status to the licence record file. Once the registration names a UUID the console does not
 * hold, the check throws a console-connection error. Each step overwrites the registration file
 * and runs the check again against the same console server.
 */
package com.ca.arcflash.webservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.edge.license.CloudLicenseCheck;
import com.ca.arcflash.webservice.edge.license.LICENSEDSTATUS;
import com.ca.arcflash.webservice.edge.license.LicenseCheckResultV2;
import com.ca.arcflash.webservice.edge.license.LicenseDef;
import com.ca.arcflash.webservice.edge.license.MachineInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import console.ConsoleServer;
import soaphost.SoapHost;

/**
 * The cloud virtual standby licence: an agent that no console manages, and a console whose licence
 * server refuses.
 */
public class CloudVCMLicenseCheckTest {

	/**
	 * Builds the machine node1 on server aws with two sockets and asks the singleton checker for a
	 * VCM client licence. The caller's result object is filled in, so a test can inspect the
	 * licence and required-licence fields afterwards.
	 */
	private static LICENSEDSTATUS check(LicenseCheckResultV2 result) throws LicenseCheckException {
		MachineInfo machine = new MachineInfo();
		machine.setHostName("node1");
		machine.setServerName("aws");
		machine.setSocketCount(2);
		return CloudVCMLicenseCheck.getInstance().checkLicense(new CloudLicenseCheck(LicenseDef.UDP_CLIENT_TYPE.UDP_CLIENT_VCM, machine, 8), 8, result);
	}

	/**
	 * Writes the registration XML into the Configuration folder of the install path, naming the
	 * console host, its UUID and a WSDL on the given local port. Calling it again overwrites the
	 * file, which is how the test moves from reg-1 to reg-unknown.
	 */
	private static void register(int port, String uuid) {
		EdgeRegInfo info = new EdgeRegInfo();
		info.setEdgeHostName("console");
		info.setEdgeUUID(uuid);
		info.setEdgeWSDL("http://127.0.0.1:" + port + "/services/IEdgeCM4D2D?wsdl");
		JAXB.marshal(info, new File(CommonUtil.D2DInstallPath, "Configuration/EdgeRegInfo_VirtualConversionManager.xml"));
	}

	@Test
	public void licensesAnUnmanagedAgentAndTheConsoleRefuses() throws Exception {
		File home = AgentTestSupport.installFolder("cloudlicense");
		Tomcat tomcat = AgentTestSupport.start();
		File consoleFolder = new File(home, "console");
		consoleFolder.mkdirs();
		// The console folder gets uuid=reg-1, the same UUID the first registration uses;
		// reg-unknown in the second registration differs from it.
		Files.write(new File(consoleFolder, "console.properties").toPath(), "uuid=reg-1\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the operating system pick a free port, which register reads back from the
		// connector.
		Tomcat console = SoapHost.start(0, "IEdgeCM4D2D", new ConsoleServer(consoleFolder));
		try {
			// No registration file has been written yet at this point.
			assertEquals(LICENSEDSTATUS.VALID, check(new LicenseCheckResultV2()));

			register(console.getConnector().getLocalPort(), "reg-1");
			LicenseCheckResultV2 result = new LicenseCheckResultV2();
			assertEquals(LICENSEDSTATUS.INVALID, check(result));
			assertNull(result.getLicense());
			assertNotNull(result.getLic_required());
			// The status is kept per machine as cloudvm$$host$$server, here built from node1 and
			// aws in check.
			String record = AgentTestSupport.read(new File(home, "Configuration/cloudVcmLicense.lic"));
			assertEquals(true, record.contains("cloudvm$$node1$$aws=INVALID"));

			register(console.getConnector().getLocalPort(), "reg-unknown");
			try {
				check(new LicenseCheckResultV2());
				fail("a node the console does not know was licensed");
			} catch (LicenseCheckException e) {
				assertEquals(LicenseCheckException.FAIL_CONNECT_EDGE, e.getErrorCode());
			}
		} finally {
			// Both servers are stopped in finally, so a failed assertion does not leave them
			// running for later tests.
			AgentMain.stop(console);
			AgentMain.stop(tomcat);
		}
	}
}
