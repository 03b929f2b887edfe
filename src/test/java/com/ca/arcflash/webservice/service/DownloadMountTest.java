/*
 * Checks downloads where volumes.txt, named by the arcflash.volumes property before the agent
 * starts, lists / as NTFS. This lets recovery point volumes be mounted or restored. The session
 * backup/node1/S1 holds two volume folders: Volume{1111} with docs/a.txt and docs/b.txt, and
 * Volume{2222} with c.txt and a 10000-byte big.bin. One test prepares direct links, which mount
 * volumes, and restore links, which run a restore job and notify each request's gateway, and
 * checks that a path leaving the volume is rejected. The other test downloads one file raw and
 * several zipped, then waits for every mount folder to disappear. The static fields are set in
 * start and shared by both tests.
 */
package com.ca.arcflash.webservice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.spog.client.impl.SpogClientBuilder;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * Downloads where the volume stand-in describes the machine's volume as NTFS: recovery point
 * volumes are mounted or restored, served raw or zipped, and dismounted once served.
 */
public class DownloadMountTest {
	private static File home;
	private static File session;
	private static Tomcat tomcat;

	/**
	 * Builds one item for a volume: the files, then a mount parameter pointing at session S1 with
	 * the volume GUID wrapped as \\?\<volume>\, then an optional root name. For example,
	 * item("Volume{2222}", null, "c.txt") gives volGUID \\?\Volume{2222}\.
	 */
	private static String item(String volume, String rootName, String... files) {
		StringBuilder xml = new StringBuilder("<itemList>");
		for (String file : files)
			xml.append("<filelist>").append(file).append("</filelist>");
		xml.append("<mountParam><dest>").append(session.getParent()).append("</dest><subPath>S1</subPath><volGUID>\\\\?\\")
				.append(volume).append("\\</volGUID></mountParam>");
		return xml.append(rootName == null ? "" : "<rootName>" + rootName + "</rootName>").append("</itemList>").toString();
	}

	/**
	 * The node name node1 is the start of the zip names served below.
	 */
	private static DownloadTaskParam param(String xml) {
		return JAXB.unmarshal(new StringReader("<p>" + xml + "<nodename>node1</nodename></p>"), DownloadTaskParam.class);
	}

	private static HttpURLConnection download(String uuid) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + AgentTestSupport.PORT + "/download?uuid=" + uuid).openConnection();
	}

	private static void waitUntilGone(String path) throws Exception {
		AgentTestSupport.waitFor("the dismount of " + path, () -> !new File(path).exists(), 30);
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("mount-home");
		AgentTestSupport.write(new File(home, "volumes.txt"), "/=NTFS\n");
		// Set before the agent starts and cleared after it stops.
		System.setProperty("arcflash.volumes", new File(home, "volumes.txt").getPath());
		session = new File(home, "backup/node1/S1");
		AgentTestSupport.write(new File(session, "Volume{1111}/docs/a.txt"), "alpha");
		AgentTestSupport.write(new File(session, "Volume{1111}/docs/b.txt"), "beta");
		AgentTestSupport.write(new File(session, "Volume{2222}/c.txt"), "gamma");
		// Ten characters repeated 1000 times make 10000 bytes, the content length expected when
		// this file is served raw.
		AgentTestSupport.write(new File(session, "Volume{2222}/big.bin"), "0123456789".repeat(1000));
		tomcat = AgentTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
		System.clearProperty("arcflash.volumes");
	}

	@Test
	public void preparesDirectAndRestoreLinks() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		DownloadTaskParam direct = param(item("Volume{1111}", null, "docs/a.txt", "docs/b.txt") + item("Volume{2222}", null, "c.txt"));
		String uuid = manager.prepareDownloadLink(direct);
		// prepareDownloadLink fills the mount path into the item it was given, so it is read back
		// from the request object.
		String mount = direct.getItemList().get(1).getMountParam().getMountPath();
		assertTrue(mount.startsWith(manager.getMountBasePath()));
		assertEquals("gamma", new String(Files.readAllBytes(Paths.get(mount, "c.txt")), StandardCharsets.UTF_8));
		assertTrue(manager.checkDownloadStatus(uuid));

		// The script restores docs/a.txt and docs/b.txt of Volume{1111} into home/restore/.
		String script = "<script><sessionPath>" + session + "</sessionPath><destinationPath>" + home.getAbsolutePath()
				+ "/restore/</destinationPath><nodes><jobItems><path>Volume{1111}/docs</path><files>a.txt</files>"
				+ "<files>b.txt</files></jobItems></nodes></script>";
		// two requests prepared back to back, each for its own gateway, are each restored, served and told
		DownloadTaskParam[] restores = new DownloadTaskParam[2];
		for (int i = 0; i < 2; i++)
			restores[i] = param("<itemList><filelist>a.txt</filelist><filelist>b.txt</filelist>" + script
					+ "</itemList><needRestoreJob>true</needRestoreJob><taskSubmitUser>admin</taskSubmitUser><spogTask><gatewayBaseUri>"
					+ "https://gateway" + i + ".test/</gatewayBaseUri><gatewayLoginToken>token" + i + "</gatewayLoginToken></spogTask>");
		// Both are prepared before either is checked, so each must keep its own gateway and token.
		String[] restoreUUIDs = { manager.prepareDownloadLink(restores[0]), manager.prepareDownloadLink(restores[1]) };
		File record = new File(home, "configuration/RestoreDownload.xml");
		File notes = SpogClientBuilder.getNotificationFile().toFile();
		for (int i = 0; i < 2; i++) {
			// The expected notice carries request i's gateway and token, its task UUID, the user,
			// the node UUID, the files and finished.
			String note = "https://gateway" + i + ".test/\ttoken" + i + "\t" + restoreUUIDs[i] + "\tadmin\t"
					+ CommonService.getInstance().getNodeUUID() + "\ta.txt,b.txt\tfinished\t";
			// The restore runs in the background, so the test polls for the notice before checking
			// the record.
			AgentTestSupport.waitFor("the gateway's notice", () -> notes.exists() && AgentTestSupport.read(notes).contains(note), 30);
			assertTrue(AgentTestSupport.read(record).contains("taskUUID=\"" + restoreUUIDs[i] + "\" status=\"READY\""));
			// The gateway token is sent in the notice but never written to the record.
			assertFalse(AgentTestSupport.read(record).contains("token" + i));
			assertTrue(manager.checkDownloadStatus(restoreUUIDs[i]));
			// The destination path in each request is rewritten per task, so the restored file
			// sits under a folder that names the task's UUID.
			Path restored = Paths.get(restores[i].getItemList().get(0).getScript().getDestinationPath(), "b.txt");
			assertTrue(restored.toString().contains(restoreUUIDs[i]));
			assertEquals("beta", new String(Files.readAllBytes(restored), StandardCharsets.UTF_8));
		}

		try {
			// ../../../x leaves the mounted volume, and the manager rejects it with
			// Common_NullParameter.
			manager.prepareDownloadLink(param(item("Volume{1111}", null, "docs/a.txt", "../../../x")));
			fail("a file outside the mounted volume was accepted");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.Common_NullParameter, e.getErrorCode());
		}
	}

	@Test
	public void servesRawAndZippedThenDismounts() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		DownloadTaskParam one = param(item("Volume{2222}", null, "big.bin"));
		HttpURLConnection connection = download(manager.prepareDownloadLink(one));
		assertEquals(200, connection.getResponseCode());
		assertEquals(10000, connection.getContentLengthLong());
		// A single file is served raw, under its own file name.
		assertEquals("attachment; filename*=UTF-8''big.bin", connection.getHeaderField("Content-Disposition"));
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals(Files.readAllBytes(new File(session, "Volume{2222}/big.bin").toPath()), in.readAllBytes());
		}

		// Root name C: becomes the folder C in the zip, without the colon. The item without a root
		// name keeps its volume name. The zip is named from the node name and the session sub
		// path.
		DownloadTaskParam two = param(item("Volume{1111}", "C:", "docs/a.txt", "docs/b.txt") + item("Volume{2222}", null, "c.txt"));
		connection = download(manager.prepareDownloadLink(two));
		assertEquals("attachment; filename*=UTF-8''node1_S1.zip", connection.getHeaderField("Content-Disposition"));
		Map<String, String> entries = new HashMap<String, String>();
		try (InputStream in = connection.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("alpha", entries.get("C/docs/a.txt"));
		assertEquals("gamma", entries.get("Volume{2222}/c.txt"));
		// Sizes are 5 for alpha, 4 for beta and 5 for gamma.
		assertEquals("5\tC/docs/a.txt\n4\tC/docs/b.txt\n5\tVolume{2222}/c.txt\n", entries.get("catalog.txt"));

		// Every mount made for the two served requests, three in all, must be dismounted and its
		// folder removed.
		waitUntilGone(one.getItemList().get(0).getMountParam().getMountPath());
		waitUntilGone(two.getItemList().get(0).getMountParam().getMountPath());
		waitUntilGone(two.getItemList().get(1).getMountParam().getMountPath());
	}
}
