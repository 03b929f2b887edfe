/*
 * Runs one ordered scenario against a CloudAzureSnapshotManager for node-1. writeSession puts two
 * disk blobs and their JSON metadata into the container folder, and each take, revert or delete
 * step works on the snapshots the earlier steps left. The container path is built from the cloud
 * folder, the Azure client ID, region, storage account and container of CloudTestSupport, so it
 * must match those settings.
 */
package com.ca.arcflash.ha.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.model.BlobSnapshot;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.ha.CloudTestSupport;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedSet;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * Blob snapshots of the Azure standby disks, inside the program.
 */
public class CloudAzureSnapshotManagerTest {
	/**
	 * Assigned in the test before writeSession is first called.
	 */
	private File container;

	/**
	 * Each blob's content names its session, which lets the revert check tell sessions apart. The
	 * 5 ms pause keeps consecutive sessions at least that far apart in time.
	 */
	private void writeSession(String session, String guid) throws Exception {
		for (String blob : new String[] { "disk0.vhd", "disk1.vhd" }) {
			AgentTestSupport.write(new File(container, blob), blob + " of session " + session);
			AgentTestSupport.write(new File(container, blob + ".json"), "{\"SessionGuid\": \"" + guid + "\", \"SessionNum\": \"" + session + "\"}");
		}
		Thread.sleep(5);
	}

	/**
	 * Node node1 and job ID 7 match the values passed to the manager's other calls below.
	 */
	private static AzureJobParameter parameter(String... vhds) {
		AzureJobParameter param = new AzureJobParameter();
		param.setNodeName("node1");
		param.setJobID(7);
		ArrayList<AzureJobParameter.D2DFile> files = new ArrayList<AzureJobParameter.D2DFile>();
		for (String vhd : vhds) {
			AzureJobParameter.D2DFile file = new AzureJobParameter.D2DFile();
			file.setVhdName(vhd);
			files.add(file);
		}
		param.setD2DFiles(files);
		return param;
	}

	@Test
	public void takesCountsRevertsAndDeletesBlobSnapshots() throws Exception {
		Tomcat tomcat = CloudTestSupport.start("azuresnapshots");
		try {
			ReplicationJobScript script = CloudTestSupport.azureReplication();
			MSAzureReplicationDestination dest = (MSAzureReplicationDestination) script.getReplicationDestination().get(0);
			container = new File(System.getProperty("arcflash.cloud.dir"), CloudTestSupport.AZURE_ID + "/eastus/blobs/store1/node-1");
			ICloudCompute cloud = VCMCloudManager.getCloudManger(script);
			CloudAzureSnapshotManager manager = new CloudAzureSnapshotManager(cloud, "node-1");

			writeSession("0", "g0");
			assertTrue(manager.takeBlobSnapshot(parameter("disk0.vhd", "disk1.vhd"), true, dest));
			// A null session GUID is accepted and returns true.
			assertTrue("nothing to revert without session snapshots", manager.revertToSnapshot(dest, null, "node1", 7, false));
			manager.deleteBlobSnapshot(dest, "g0", false, "node1", 7);
			writeSession("1", "g1");
			assertTrue(manager.takeBlobSnapshot(parameter("disk0.vhd", "disk1.vhd"), false, dest));
			writeSession("2", "g2");
			assertTrue(manager.takeBlobSnapshot(parameter("disk0.vhd", "disk1.vhd"), true, dest));
			// By this point g0's snapshot was deleted, g1's was taken with false and g2's with
			// true; one snapshot of disk0 is counted.
			assertEquals(1, manager.getSnapshotCount("disk0.vhd", dest, "node1", 7));
			assertEquals("g2", manager.getLastConvertedSessionGuid(dest));

			assertTrue(manager.revertToSnapshot(dest, "g1", "node1", 7, false));
			// disk1 returns to session 1's content even though session 2 was written after it.
			assertEquals("disk1.vhd of session 1", AgentTestSupport.read(new File(container, "disk1.vhd")));

			manager.deleteOldestSnapshot(dest, "node1", 7);
			// After the oldest is deleted, two snapshots remain and all carry g2.
			SortedSet<BlobSnapshot> left = manager.getAllSnapshots(null, dest, "node1", 7);
			assertEquals(2, left.size());
			for (BlobSnapshot snapshot : left)
				assertEquals("g2", snapshot.getGuid());

			// A blob that was never written makes the take fail and adds an activity log line
			// naming the node.
			assertFalse(manager.takeBlobSnapshot(parameter("disk9.vhd"), false, dest));
			String log = AgentTestSupport.read(new File(CommonUtil.D2DInstallPath, "Logs/ActivityLog.txt"));
			assertTrue(log, log.contains("MsgID_replication_fail_to_take_blob_snapshot\tFailed to take the blob snapshot of node node1"));
		} finally {
			AgentMain.stop(tomcat);
		}
	}
}
