/*
 * Checks that CloudSnapshotModelManager loads its EC2 snapshot catalogue from cloud storage under
 * a prefix and saves it back. It also checks that parent links between sessions are rebuilt and
 * that the running session is found from a block device. A second manager on the same storage and
 * prefix sees what the first saved, and a storage failure while loading surfaces as an exception.
 */
package com.ca.arcflash.ha.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.model.compute.CloudBlockDeviceMapping;
import com.ca.arcflash.ha.CloudTestSupport;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.webservice.AgentMain;

import java.util.TreeSet;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * The EC2 snapshot catalogue kept in cloud storage, inside the program.
 */
public class CloudSnapshotModelManagerTest {

	/**
	 * Derives the GUID, bootable GUID and VM SID from the name and gives the one disk a bootable
	 * ID of snapshotId-boot. The parent SID is set to stale so that recomposing has to replace it.
	 */
	private static CloudSnapshotSessionInfo session(String name, long time, String volumeId, String snapshotId) {
		CloudSnapshotSessionInfo session = new CloudSnapshotSessionInfo();
		session.setSessionName(name);
		session.setSessionGUID("guid-" + name);
		session.setSessionBootableSnapshotGuid("boot-" + name);
		session.setTimeStamp(time);
		session.setVmSid("sid-" + name);
		session.setParentVmSid("stale");
		CloudDiskSnapshotInfo disk = new CloudDiskSnapshotInfo();
		disk.setVolumeId(volumeId);
		disk.setSnapshotId(snapshotId);
		disk.setbootableSnapshotId(snapshotId + "-boot");
		session.setDiskSnapshots(new TreeSet<CloudDiskSnapshotInfo>());
		session.getDiskSnapshots().add(disk);
		return session;
	}

	@Test
	public void loadsSavesAndRecomposesTheCatalogue() throws Exception {
		Tomcat tomcat = CloudTestSupport.start("snapshotmodel");
		try {
			ICloudStorage storage = VCMCloudManager.getCloudStorage(CloudTestSupport.ec2Replication("ec2secret"));
			String prefix = VCMCloudManager.getCloudSnapshotStoragePrefix(CloudTestSupport.ec2Replication("ec2secret"));
			CloudSnapshotModelManager manager = new CloudSnapshotModelManager(storage, prefix);
			// Empty storage yields no catalogue file and no snapshots, and recomposing still
			// returns true.
			assertFalse(manager.isVMSnapshotXmlExistsInStorage());
			assertEquals(0, manager.getVMSnapshot().length);
			assertTrue(manager.recomposeVMSnapshotParentSid());
			manager.getSnapshotInfo().setVmId("i-standby");
			// S2 is added before S1, yet S1 comes first after reloading, so the collection orders
			// its sessions rather than keeping insertion order.
			manager.getSnapshotInfo().getVmSnapshots().add(session("S2", 2000, "vol-2", "snap-2"));
			manager.getSnapshotInfo().getVmSnapshots().add(session("S1", 1000, "vol-1", "snap-1"));
			manager.saveVMSnapshotToStorage();

			CloudSnapshotModelManager loaded = new CloudSnapshotModelManager(storage, prefix);
			assertEquals("i-standby", loaded.getSnapshotInfo().getVmId());
			assertTrue(loaded.recomposeVMSnapshotParentSid());
			// Recomposing gives the first session no parent and links S2 to S1's SID, replacing
			// both stale values.
			assertNull(loaded.getSnapshotInfo().getVmSnapshots().first().getParentVmSid());
			assertEquals("sid-S1", loaded.getSnapshotInfo().getVmSnapshots().last().getParentVmSid());
			VMSnapshotsInfo[] snapshots = loaded.getVMSnapshot();
			assertEquals("S1", snapshots[0].getSessionName());
			assertEquals("boot-S2", snapshots[1].getBootableSnapGuid());
			// Matched by volume vol-2. The next line matches by bootable snapshot snap-1-boot when
			// the volume vol-9 is unknown.
			assertEquals("boot-S2", loaded.getVMCurrentRunningSnapshot(new CloudBlockDeviceMapping("/dev/sda1", "vol-2", "")));
			assertEquals("boot-S1", loaded.getVMCurrentRunningSnapshot(new CloudBlockDeviceMapping("/dev/sda1", "vol-9", "snap-1-boot")));

			// After disconnecting, loading throws AuthFailure instead of starting an empty
			// catalogue.
			storage.disconnect();
			try {
				new CloudSnapshotModelManager(storage, prefix);
				fail("a storage error other than a missing key was taken for an empty catalogue");
			} catch (CloudComputeException e) {
				assertEquals("AuthFailure", e.getErrorCode());
			}
		} finally {
			AgentMain.stop(tomcat);
		}
	}
}
