/*
 * Starts the agent in its own install folder, checks that /services answers 200 with an HTML page,
 * then stops it and expects the same request to fail.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class AgentStartTest {

	@Test
	public void startsAnswersAndStopsCleanly() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		AgentTestSupport.installFolder("start-home");
		Tomcat tomcat = AgentTestSupport.start();
		String[] reply = AgentTestSupport.get("/services");
		assertEquals("200", reply[0]);
		assertTrue(reply[1].contains("<html") || reply[1].contains("<HTML"));

		AgentMain.stop(tomcat);
		try {
			AgentTestSupport.get("/services");
			fail("The port still answers after the stop");
		} catch (ConnectException expected) {
		} catch (IOException expected) {
		}
	}
}
