/*
 * Starts an agent in its own install folder, then drives a converter map saved to
 * Configuration/ConverterMap.xml. A node that was never added reads as null. The adds write the
 * file without the login text in plain form. A fresh load gives the login back and leaves a node
 * added without a login with a null login. A removal is saved, so a later load holds one entry.
 */
package com.ca.arcflash.webservice.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.ha.model.ConverterInfo;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;

import java.io.File;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The converter registry of the started program: kept in its file with the logins encrypted. */
public class ConverterMapTest {
	private static Tomcat tomcat;
	private static File home;

	@BeforeClass
	public static void startAgent() throws Exception {
		// Set before the agent starts, like the other agent tests in this document.
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("convertermap-home");
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		AgentMain.stop(tomcat);
	}

	@Test
	public void addGetRemoveSavedAndLoaded() throws Exception {
		File file = new File(home, "Configuration/ConverterMap.xml");
		// Creates the Configuration folder so load and the saves it triggers have somewhere to
		// write.
		file.getParentFile().mkdirs();
		// Loading before any converter is added gives a map with no entry for node-1.
		ConverterMap map = ConverterMap.load(file.getPath());
		assertNull(map.getConverter("node-1"));
		ConverterInfo info = new ConverterInfo();
		info.setLoginUUID("login-secret");
		assertTrue(map.addConverter("node-1", info));
		assertTrue(map.addConverter("node-2", new ConverterInfo()));
		// The saved file does not contain the plain login string.
		assertFalse(AgentTestSupport.read(file).contains("login-secret"));

		// A separate load from the file shows that the adds were saved.
		ConverterMap loaded = ConverterMap.load(file.getPath());
		assertEquals("login-secret", loaded.getConverter("node-1").getLoginUUID());
		assertNull(loaded.getConverter("node-2").getLoginUUID());
		assertTrue(loaded.removeConverter("node-1"));
		// The removal is saved too: new loads lack node-1 and keep only node-2.
		assertNull(ConverterMap.load(file.getPath()).getConverter("node-1"));
		assertEquals(1, ConverterMap.load(file.getPath()).getConverterMap().size());
	}
}
