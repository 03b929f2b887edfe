/*
 * Checks the download manager against a running agent whose folders offer no writable NTFS or ReFS
 * volume. Before the agent starts, the test writes a registry value, a session folder S1 holding
 * data/a.txt and data/b.txt, and a saved task record RestoreDownload.xml with four tasks, each
 * with its own folder under restore. The static home and tomcat are shared by all tests. JUnit
 * fixes no test order, so each test works on its own task. The tests cover refusal to prepare,
 * serving a ready task once and recycling it, finishing or failing restore jobs, and recycling an
 * expired task at start.
 */
package com.ca.arcflash.webservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.spog.client.impl.SpogClientBuilder;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.data.restore.RestoreJob;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Downloads on a machine without a writable NTFS or ReFS volume: preparing is refused, while
 * restore tasks saved before the start are reloaded, finished, served and recycled.
 */
public class DownloadManagerTest {
	/**
	 * Each constant serves as a saved task's UUID and as its folder name under restore.
	 */
	private static final String EXPIRED = "00000000-0000-0000-0000-00000000000b";
	private static final String READY = "00000000-0000-0000-0000-00000000000a";
	private static final String RESTORING = "00000000-0000-0000-0000-00000000000c";
	private static final String FAILING = "00000000-0000-0000-0000-00000000000d";
	private static File home;
	private static Tomcat tomcat;

	/**
	 * Builds a restore job script that copies the given files from home/S1/data into dest. For
	 * example, script("/d", "a.txt") yields one jobItems entry with path data and a single files
	 * element a.txt.
	 */
	private static String script(String dest, String... files) {
		StringBuilder xml = new StringBuilder("<script><sessionPath>").append(new File(home, "S1").getAbsolutePath())
				.append("</sessionPath><destinationPath>").append(dest).append("</destinationPath><nodes><jobItems><path>data</path>");
		for (String file : files)
			xml.append("<files>").append(file).append("</files>");
		return xml.append("</jobItems></nodes></script>").toString();
	}

	/**
	 * Builds one saved task element. The id is the restore job number, and the duration is 3600000
	 * ms, one hour from startTime. The item list embeds a script restoring a.txt and b.txt into
	 * dir, and the spogTask carries the gateway that is told when the restore ends.
	 */
	private static String task(String uuid, String status, long start, long jobId, String dir) {
		return "<task id=\"" + jobId + "\" path=\"" + dir + "\" taskUUID=\"" + uuid + "\" status=\"" + status
				+ "\" needRestore=\"true\" startTime=\"" + start + "\" duration=\"3600000\"><param><itemList><filelist>a.txt</filelist>"
				+ "<filelist>b.txt</filelist>" + script(dir, "a.txt", "b.txt") + "</itemList><needRestoreJob>true</needRestoreJob>"
				+ "<nodename>node1</nodename><taskSubmitUser>admin</taskSubmitUser></param><spogTask><taskUUID>" + uuid
				+ "</taskUUID><gatewayBaseUri>https://gateway.test/</gatewayBaseUri></spogTask></task>";
	}

	private static String dir(String uuid) throws Exception {
		File dir = new File(home, "restore/" + uuid);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Reads the record as the agent last rewrote it.
	 */
	private static String record() throws Exception {
		return AgentTestSupport.read(new File(home, "configuration/RestoreDownload.xml"));
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("download-home");
		// APPEND without CREATE needs registry.ini to exist already, so this line is added to the
		// file installFolder created.
		Files.write(new File(home, "registry.ini").toPath(), "[SOFTWARE\\CA\\ARCFlash\\Engine]\nDownloadCatalogThreshold=2\n"
				.getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
		new File(home, "S1/data").mkdirs();
		Files.write(new File(home, "S1/data/a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home, "S1/data/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		// The READY task's folder already holds its restored files, a.txt and sub/b.txt, which the
		// served zip must place under data/.
		String ready = dir(READY);
		new File(ready, "sub").mkdirs();
		Files.write(new File(ready, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(ready, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		String expired = dir(EXPIRED);
		Files.write(new File(expired, "old.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		// EXPIRED started two hours ago with a one-hour duration, so it ended an hour ago. The
		// other three start now. RESTORING is job 502 and FAILING is job 503, as the restore jobs
		// run below.
		String xml = "<TaskList><downloadTaskList>" + task(EXPIRED, "READY", now - 7200000, 500, expired)
				+ task(READY, "READY", now, 501, ready) + task(RESTORING, "PREPARING", now, 502, dir(RESTORING))
				+ task(FAILING, "PREPARING", now, 503, dir(FAILING)) + "</downloadTaskList></TaskList>";
		new File(home, "configuration").mkdirs();
		// The record must be in place before the agent starts, since the tasks are to be reloaded
		// at start.
		Files.write(new File(home, "configuration/RestoreDownload.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	@Test
	public void prepareIsRefusedWithoutMountableVolume() throws Exception {
		// The %s slot takes either nothing or a restore script.
		String items = "<itemList><filelist>a.txt</filelist><filelist>b.txt</filelist><mountParam><dest>" + home.getAbsolutePath()
				+ "</dest><subPath>S1</subPath><volGUID>\\\\?\\Volume{1}\\</volGUID></mountParam>%s</itemList>";
		// The direct request has two items without a script. The restore request has one item with
		// a script and asks for a restore job. Both must be refused with the same error.
		String direct = "<p>" + String.format(items, "") + String.format(items, "") + "</p>";
		String restore = "<p>" + String.format(items, script(dir("new"), "a.txt", "b.txt"))
				+ "<needRestoreJob>true</needRestoreJob></p>";
		for (String xml : new String[] { direct, restore }) {
			try {
				DownloadManager.getInstance().prepareDownloadLink(JAXB.unmarshal(new StringReader(xml), DownloadTaskParam.class));
				fail("prepared on a volume that is no writable NTFS or ReFS");
			} catch (ServiceException e) {
				assertEquals(FlashServiceErrorCode.DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION, e.getErrorCode());
				assertTrue(e.getMessage().contains("NTFS"));
			}
		}
	}

	@Test
	public void servesReadyTaskZippedWithCatalogOnce() throws Exception {
		assertEquals("404", AgentTestSupport.get("/download?uuid=nothing")[0]);
		// FAILING is never READY, whether its job has run yet or not, so it too is not served.
		assertEquals("404", AgentTestSupport.get("/download?uuid=" + FAILING)[0]);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AgentTestSupport.PORT
				+ "/download?uuid=" + READY).openConnection();
		assertEquals(200, connection.getResponseCode());
		// The zip name is the node name followed by _restore_files.zip.
		assertEquals("attachment; filename*=UTF-8''node1_restore_files.zip", connection.getHeaderField("Content-Disposition"));
		Map<String, String> entries = new HashMap<String, String>();
		try (InputStream in = connection.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
			// Reads each entry fully into the map, keyed by its name.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("alpha", entries.get("data/a.txt"));
		assertEquals("beta", entries.get("data/sub/b.txt"));
		// Each catalog line gives the byte size, a tab and the entry path: "alpha" is 5 bytes and
		// "beta" is 4.
		assertEquals("5\tdata/a.txt\n4\tdata/sub/b.txt\n", entries.get("catalog.txt"));
		// A ready task is served only once.
		assertEquals("404", AgentTestSupport.get("/download?uuid=" + READY)[0]);
		File served = new File(home, "restore/" + READY);
		// After serving, the task's folder is deleted and its entry leaves the record.
		AgentTestSupport.waitFor("the served task's recycle", () -> !served.exists(), 30);
		assertFalse(record().contains(READY));
	}

	@Test
	public void restoreEndMakesTaskReadyRewritesRecordAndTellsGateway() throws Exception {
		Path restoring = new File(home, "restore/" + RESTORING).toPath();
		// Runs the job for 502, RESTORING's id, directly on this thread, so its effects can be
		// checked right after run returns.
		new com.ca.arcflash.webservice.scheduler.RestoreJob(502, JAXB.unmarshal(new StringReader(script(restoring.toString(),
				"a.txt", "b.txt")), RestoreJob.class), null).run();
		assertEquals("beta", new String(Files.readAllBytes(restoring.resolve("b.txt")), StandardCharsets.UTF_8));
		assertTrue(record().contains("taskUUID=\"" + RESTORING + "\" status=\"READY\""));
		assertTrue(DownloadManager.getInstance().checkDownloadStatus(RESTORING));
		// Each notification line is tab-separated: gateway URI, token, task UUID, submitting user,
		// node UUID, the file list joined by commas, and the state. The token reads null because
		// the saved task has none.
		String notes = new String(Files.readAllBytes(SpogClientBuilder.getNotificationFile()), StandardCharsets.UTF_8);
		assertTrue(notes.contains("https://gateway.test/\tnull\t" + RESTORING + "\tadmin\t"
				+ CommonService.getInstance().getNodeUUID() + "\ta.txt,b.txt\tfinished\t"));

		// missing.txt is absent from S1/data, so job 503 fails. The task turns ERROR, is not
		// downloadable, and the gateway gets no notice.
		new com.ca.arcflash.webservice.scheduler.RestoreJob(503, JAXB.unmarshal(new StringReader(script(dir(FAILING),
				"a.txt", "missing.txt")), RestoreJob.class), null).run();
		assertTrue(record().contains("taskUUID=\"" + FAILING + "\" status=\"ERROR\""));
		assertFalse(DownloadManager.getInstance().checkDownloadStatus(FAILING));
		assertFalse(new String(Files.readAllBytes(SpogClientBuilder.getNotificationFile()), StandardCharsets.UTF_8).contains(FAILING));
	}

	@Test
	public void savedTasksReloadedAndExpiredOnesRecycledAtStart() throws Exception {
		// The expired task's folder and record entry go at start, while the still-preparing
		// RESTORING entry stays.
		AgentTestSupport.waitFor("the expired task's recycle", () -> !new File(home, "restore/" + EXPIRED).exists(), 30);
		assertFalse(record().contains(EXPIRED));
		assertTrue(record().contains(RESTORING));
		assertFalse(DownloadManager.getInstance().checkDownloadStatus(EXPIRED));
	}
}
