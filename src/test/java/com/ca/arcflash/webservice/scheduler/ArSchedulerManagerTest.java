/*
 * Checks the assured recovery scheduler against a running agent. Before the agent starts, a job
 * script for node-1 is written under Configuration, so the manager reloads test ar-task-1 from it.
 * The test then adds a second schedule whose window opens one minute ahead and waits for that
 * run's activity log entry. It checks the time-range rule inside and outside the window, and
 * finally removes the schedule. The static home and tomcat fields are set by start, used by the
 * one test and released by stop.
 */
package com.ca.arcflash.webservice.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNodeJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.arcflash.instantvm.SessionInfo;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.data.AdvanceSchedule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Assured recovery schedules: reloaded at start, added, fired, removed, and the time-range check. */
public class ArSchedulerManagerTest {
	static File home;
	static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("ar-home").getAbsoluteFile();
		AssuredRecoveryTestInfo test = new AssuredRecoveryTestInfo();
		test.setTaskUUID("ar-task-1");
		SessionInfo session = new SessionInfo();
		session.setRpsDatastoreUUID("ds1");
		test.setSessionInfo(session);
		// The arguments read as day of week, then start hour and minute, then end hour and minute,
		// as the second schedule below builds them: a Sunday window from 2:00 to 4:00.
		test.setAdvanceSchedule(AgentTestSupport.schedule(Calendar.SUNDAY, 2, 0, 4, 0));
		InstantVMNode node = new InstantVMNode();
		node.setNodeUUID("node-1");
		AssuredRecoveryNodeJobScript script = new AssuredRecoveryNodeJobScript();
		script.setNodeInfo(node);
		script.setArTestInfos(new ArrayList<AssuredRecoveryTestInfo>(Arrays.asList(test)));
		File folder = new File(home, "Configuration\\AssuredRecovery\\");
		folder.mkdirs();
		// The file name carries the node UUID in braces. Its content ties node-1 to test ar-task-1
		// on data store ds1, which getNodes must return once the agent has reloaded it at start.
		JAXB.marshal(script, new File(folder, "{node-1}-AssuredRecovery-Job.xml"));
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	@Test
	public void job7_schedulesAssuredRecoveryTests() throws Exception {
		ArSchedulerManager manager = ArSchedulerManager.getInstance();
		// getNodes maps each node UUID of a task to its data store UUID.
		assertEquals("reloaded at start", Collections.singletonMap("node-1", "ds1"), manager.getNodes("ar-task-1"));

		// The window opens one minute from now and closes at 23:59 the same day, for example
		// Tuesday 10:15 gives Tuesday 10:16 to 23:59. At 23:59, adding the minute rolls the window
		// to the next day at 00:00.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 1);
		AdvanceSchedule next = AgentTestSupport.schedule(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 23, 59);
		manager.addScheduler("ar-task-2", next, "node-2", "ds2");
		// A second call with a null node must not add an entry, so the map still holds only
		// node-2.
		manager.addScheduler("ar-task-2", next, null, "ds2");
		assertEquals("a node must be named", Collections.singletonMap("node-2", "ds2"), manager.getNodes("ar-task-2"));
		// The window opens a minute ahead, so now is outside it.
		assertFalse("before its window", manager.isInTimeRange(next));
		File log = new File(home, "Logs/ActivityLog.txt");
		// Polls until the activity log exists and names ar-task-2. The limit of 75 must outlast
		// the one-minute lead before the schedule fires.
		AgentTestSupport.waitFor("the test at its schedule", () -> log.isFile() && AgentTestSupport.read(log).contains("ar-task-2"), 75);
		String text = AgentTestSupport.read(log);
		if (!text.contains("The assured recovery test ar-task-2 started by its schedule (data store ds2)") || !text.contains("node-2"))
			fail("the test did not fire: " + text);
		assertTrue("in its window", manager.isInTimeRange(next));
		// A null schedule counts as always in range.
		assertTrue("no schedule: always", manager.isInTimeRange(null));

		// Removing the task's only node leaves an empty map.
		manager.removeScheduler("ar-task-2", "node-2");
		assertTrue(manager.getNodes("ar-task-2").isEmpty());
	}
}
