/*
 * Starts Tomcat three times on one install folder with warning and error thresholds, in MB, set as
 * system properties derived from the current free space, and checks the /services reply and the
 * activity log each time. Where the thresholds sit against free space picks the outcome: both
 * below lets the request pass with no log entry, the warning above logs a warning, and both above
 * refuse with 400 and log an error.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.webservice.servlet.AgentStatusMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * The install volume's free space against the filter's warning and error thresholds.
 */
public class VolumeSpaceTest {

	private static List<String> activityLog(File home) throws Exception {
		File log = new File(home, "Logs/ActivityLog.txt");
		// An absent log counts as empty, so the first check passes before any entry is written.
		return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : List.of();
	}

	private static String[] requestWith(long warning, long error) throws Exception {
		System.setProperty("arcflash.warningThreshold", String.valueOf(warning));
		System.setProperty("arcflash.errorThreshold", String.valueOf(error));
		Tomcat tomcat = AgentTestSupport.start();
		try {
			// Waits up to 600 × 50 ms = 30 s for the monitor to report a nonzero free space, so
			// the request is judged against a measured value.
			for (int i = 0; i < 600 && AgentStatusMonitor.getInstance().getFreeSpace() == 0; i++)
				Thread.sleep(50);
			return AgentTestSupport.get("/services");
		} finally {
			// Stopping in finally frees the port for the next start, even when the request fails.
			AgentMain.stop(tomcat);
		}
	}

	@Test
	public void passesWarnsAndRefusesByThreshold() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "true");
		File home = AgentTestSupport.installFolder("volume-home");
		// Free space of the working directory in MB, the volume the log message names as "./".
		long free = new File("./").getFreeSpace() / 1024 / 1024;

		// With 40000 MB free, for example, the thresholds are 10000 and 5000, both below free
		// space.
		String[] reply = requestWith(free / 4, free / 8);
		assertEquals("200", reply[0]);
		assertTrue(activityLog(home).isEmpty());

		// A warning threshold of four times free space with the error threshold still below it:
		// the request passes and one entry is logged with 1 in column 1.
		reply = requestWith(free * 4, free / 8);
		assertEquals("200", reply[0]);
		List<String> log = activityLog(home);
		assertEquals(1, log.size());
		String[] entry = log.get(0).split("\t");
		assertEquals("1", entry[1]);
		assertEquals("MsgID_webservice_warning_check_volume_freespace", entry[4]);
		assertTrue(entry[5].contains("./") && entry[5].contains(String.valueOf(free * 4)));

		// Both thresholds above free space: 400, and a second entry with 2 in column 1.
		reply = requestWith(free * 8, free * 4);
		assertEquals("400", reply[0]);
		log = activityLog(home);
		assertEquals(2, log.size());
		entry = log.get(1).split("\t");
		assertEquals("2", entry[1]);
		assertEquals("MsgID_webservice_check_volume_freespace", entry[4]);
		// The reply escapes the slash as &#47;, which is undone before comparing with the logged
		// message.
		assertTrue(reply[1].replace("&#47;", "/").contains(entry[5]));
	}
}
