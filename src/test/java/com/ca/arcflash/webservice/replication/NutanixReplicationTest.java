/*
 * Runs virtual standby to the Nutanix cluster c1, which makeCluster describes as files under the
 * install folder. start sets up session 1 and the node's replication, heartbeat and failover
 * scripts. The tests then run in name order and build on each other: job1 replicates two sessions,
 * job2 lists them, job3 and job3a fail over, job4 inspects and deletes snapshots, job5 and job6
 * check refusals, and rules_ calls the session selection and snapshot-count check directly. The
 * static agent, folders and backup destination are shared by all tests, and job3 restarts the
 * agent while keeping its state.
 */
package com.ca.arcflash.webservice.replication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.nutanixmanager.N2P_Export;
import com.arcserve.nutanixmanager.internal.v2.objects.Snapshot_Info;
import com.arcserve.nutanixmanager.internal.v2.objects.Vm;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.BootVolume;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.model.manager.NutanixSnapshotManager;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.Gateway;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.IPSetting;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.NutanixAHV;
import com.ca.arcflash.jobscript.failover.NutanixAdapterV2;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.NutanixAHVDestination;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Virtual standby to a Nutanix AHV cluster: replication, replicated sessions, failover, snapshots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NutanixReplicationTest {
	/**
	 * The node UUID used by all scripts, with GUID1 and GUID2 for sessions 1 and 2.
	 */
	static final String NODE = "6f1c2d3e-0000-4000-8000-00000000a001";
	static final String GUID1 = "aaaaaaaa-1111-4000-8000-000000000001", GUID2 = "aaaaaaaa-2222-4000-8000-000000000002";
	static File home, cluster;
	static Tomcat tomcat;
	static String dest;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		home = AgentTestSupport.installFolder("nutanix-home").getAbsoluteFile();
		// The cluster is described before the agent starts, together with the system property that
		// points at its folder.
		makeCluster(home);
		tomcat = AgentTestSupport.start();
		cluster = new File(home, "nutanix/c1");
		dest = new File(home, "dest").getPath();
		session(1, GUID1, "first backup");
		HAService.getInstance().updateRepJobScript(replicationScript());
		HeartBeatJobScript hb = new HeartBeatJobScript();
		hb.setHeartBeatMonitorUserName("monitor");
		hb.setHeartBeatMonitorPassword("mpw");
		HAService.getInstance().updateHeartBeatJobScript(NODE, hb);
		FailoverJobScript fo = new FailoverJobScript();
		fo.setAFGuid(NODE);
		fo.setProductionServerName("srv1");
		fo.setVirtualType(VirtualizationType.NutanixAHV);
		fo.setPowerOnWithIPSettings(true);
		NutanixAHV ahv = new NutanixAHV();
		ahv.setAddress("c1");
		ahv.setUsername("admin");
		ahv.setPassword("secret");
		ahv.setPort(9440);
		NutanixAdapterV2 nic = new NutanixAdapterV2();
		nic.setNetworkUUID("net1");
		IPSetting ip = new IPSetting();
		IPAddressInfo address = new IPAddressInfo();
		address.setIp("10.0.0.5");
		address.setSubnet("255.255.255.0");
		ip.setIpAddresses(new ArrayList<IPAddressInfo>(Arrays.asList(address)));
		ip.setGateways(new ArrayList<Gateway>());
		ip.setDnses(new ArrayList<String>());
		ip.setWins(new ArrayList<String>());
		nic.setIpSettings(new ArrayList<IPSetting>(Arrays.asList(ip)));
		ahv.setNetworkAdapters(new ArrayList<NetworkAdapter>(Arrays.asList(nic)));
		fo.setFailoverMechanism(new ArrayList<Virtualization>(Arrays.asList(ahv)));
		HAService.getInstance().updateFailoverJobScript(fo);
	}

	/** The node's replication job script as the console deploys it: hot-add, one snapshot, no VM name yet. */
	static ReplicationJobScript replicationScript() {
		ReplicationJobScript rep = new ReplicationJobScript();
		rep.setAFGuid(NODE);
		rep.setNodeName("srv1");
		rep.setAgentVMName("srv1");
		rep.setVmNamePrefix("vsb_");
		// The session password is stored in encrypted form.
		rep.setSessionPassword(WSJNI.EncryptDNSPassword("pw"));
		// One standby snapshot per plan; job1 checks the pruning this causes.
		rep.setStandbySnapshots(1);
		rep.setTransportMode(ReplicationJobScript.TransportMode.HotAdd);
		rep.setBackupDestination(dest);
		rep.setReplicationDestination(new ArrayList<ReplicationDestination>(Arrays.asList(destination(home))));
		return rep;
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	/** The cluster c1 (a storage container, a network and the hot-add proxy VM) and the Windows drivers, under the install folder. */
	public static void makeCluster(File home) throws Exception {
		// The property points at the folder of cluster files. cluster.json holds the login
		// admin/secret, a 100 GiB container sc1, network net1 and the powered-on proxy VM proxy1
		// that hot-add uses.
		System.setProperty("arcflash.nutanix.dir", new File(home, "nutanix").getPath());
		AgentTestSupport.write(new File(home, "nutanix/c1/cluster.json"), "{\"user\":\"admin\",\"password\":\"secret\",\"version\":\"5.11\",\"data_ip\":\"127.0.0.1\",\"name\":\"c1\","
				+ "\"containers\":[{\"storage_container_uuid\":\"sc1\",\"name\":\"default\",\"capacity\":107374182400}],"
				+ "\"networks\":[{\"uuid\":\"net1\",\"name\":\"vlan0\"}],"
				+ "\"vms\":[{\"uuid\":\"proxy1\",\"name\":\"proxy\",\"power_state\":\"on\","
				+ "\"vm_disk_info\":[{\"disk_address\":{\"vmdisk_uuid\":\"os1\",\"device_index\":0},\"size\":1048576}]}]}");
		// Driver files under virtio\Windows Server 2016\amd64, which the destination reaches
		// through its driver path home/virtio.
		AgentTestSupport.write(new File(home, "virtio\\Windows Server 2016\\amd64\\vioscsi.inf"), "scsi");
		AgentTestSupport.write(new File(home, "virtio\\Windows Server 2016\\amd64\\netkvm.inf"), "net");
	}

	/** The cluster c1 as a standby destination: its container, the proxy VM for hot-add, the drivers of makeCluster. */
	public static NutanixAHVDestination destination(File home) {
		NutanixAHVDestination d = new NutanixAHVDestination();
		d.setAddress("c1");
		d.setUsername("admin");
		d.setPassword("secret");
		d.setProtocol("https");
		d.setPort(9440);
		d.setStorageContainerUUID("sc1");
		d.setHotaddUUID("proxy1");
		d.setCpu(2);
		d.setMemoryInMB(1024);
		// The same driver folder that makeCluster filled.
		d.setVirtualIODriverPath(home + "/virtio");
		return d;
	}

	static void session(int n, String guid, String data) throws Exception {
		session(dest, n, guid, data);
	}

	/** A session as the engine leaves it: <dest>\VStore\S<n>\ with its info, ADR configuration and disk. */
	public static void session(String dest, int n, String guid, String data) throws Exception {
		// For example, n = 3 gives \VStore\S0000000003\ under dest.
		String folder = dest + String.format("\\VStore\\S%010d\\", n);
		// backupTime grows by 1 ms per session number; session 1 is Full and the others are
		// Incremental.
		Files.write(new File(folder + "session.properties").toPath(),
				("guid=" + guid + "\nbackupTime=" + (1700000000000L + n) + "\ntype=" + (n == 1 ? "Full" : "Incremental") + "\ndataSize=1048576\n").getBytes());
		ADRConfigure adr = new ADRConfigure();
		Disk disk = new Disk();
		// One 1 MiB boot disk, number 0, with a single extent for volume v1 at offset 1024.
		disk.setDiskNumber(0);
		disk.setSignature("1234ABCD");
		disk.setSize(1048576);
		disk.setBootVolume(true);
		DiskExtent extent = new DiskExtent();
		extent.setVolumeID("v1");
		extent.setOffset(1024);
		disk.setDiskExtents(new ArrayList<DiskExtent>(Arrays.asList(extent)));
		SortedSet<Disk> disks = new TreeSet<Disk>();
		disks.add(disk);
		adr.setDisks(disks);
		Volume volume = new Volume();
		volume.setVolumeID("v1");
		volume.setGuidPath("\\\\?\\Volume{1}");
		adr.setVolumes(new ArrayList<Volume>(Arrays.asList(volume)));
		BootVolume boot = new BootVolume();
		boot.setGuidPath("\\\\?\\Volume{1}");
		boot.setWindowsDir("C:\\Windows\\system32");
		adr.setBootvolume(boot);
		adr.setOSVersion("10.0");
		adr.setProductType(3);
		JAXB.marshal(adr, new File(folder + "AdrConfigure.xml"));
		// The image holds only the given text, which the tests look for at the start of the
		// cluster's disk files.
		Files.write(new File(folder + "disk1234ABCD.D2D").toPath(), data.getBytes());
	}

	public static N2P_Export connect() throws Exception {
		// Uses the same address, login, protocol and port as the destination.
		return N2P_Export.getNutanixManagerConnection("c1", "admin", "secret", "https", 9440);
	}

	/** The standby VM vsb_srv1, or null before the first run makes it. */
	public static Vm standbyVm() throws Exception {
		// The name is the plan prefix vsb_ followed by the agent VM name srv1.
		for (Vm vm : connect().getVms().getResult())
			if (vm.getName().equals("vsb_srv1"))
				return vm;
		return null;
	}

	static String data(String vmdiskUuid) throws Exception {
		// Each cluster disk's data is a file named by its vmdisk UUID under the disks folder.
		return AgentTestSupport.read(new File(cluster, "disks/" + vmdiskUuid));
	}

	/** The data of the snapshot's first disk. */
	static String diskData(Snapshot_Info s) throws Exception {
		return data(s.getVm_create_spec().vm_disks.get(0).clone_config.disk_address.vmdisk_uuid);
	}

	@Test
	public void job1_replicatesSessionsToTheStandbyVm() throws Exception {
		// The first run creates the VM and two snapshots, and the first snapshot holds session 1.
		assertEquals(0, HAService.getInstance().startReplication(NODE));
		Vm created = standbyVm();
		assertNotNull("the first run creates the VM", created);
		String vm = created.uuid;
		List<Snapshot_Info> snaps = connect().getSnapshots(vm).getResult();
		assertEquals(2, snaps.size());
		assertTrue(diskData(snaps.get(0)).startsWith("first backup"));

		session(2, GUID2, "second backup");
		assertEquals(0, HAService.getInstance().startReplication(NODE));
		// The second run reuses the same VM.
		assertEquals(vm, standbyVm().uuid);
		snaps = connect().getSnapshots(vm).getResult();
		assertEquals("the snapshots of session 1 are pruned to the count of 1", 2, snaps.size());
		for (Snapshot_Info s : snaps)
			assertTrue(s.getSnapshot_name().contains(GUID2));
		// The bootable snapshot of GUID2 holds the second session followed by an injected section.
		String bootable = new NutanixSnapshotManager(connect()).getSnapshot(vm, GUID2, true);
		assertNotNull(bootable);
		for (Snapshot_Info s : snaps)
			if (s.getUuid().equals(bootable))
				assertTrue(diskData(s).startsWith("second backup\n[injected"));
		// With no new session left to replicate, the run returns -1.
		assertEquals(-1, HAService.getInstance().startReplication(NODE));
	}

	@Test
	public void job2_listsTheReplicatedSessions() throws Exception {
		assertArrayEquals(new String[] { GUID1, GUID2 }, HAService.getInstance().getReplicatedSessions(NODE));
	}

	static String log(String file) throws Exception {
		return AgentTestSupport.read(new File(home, file));
	}

	@Test
	public void job3_failsOverAtAChosenAndAtTheLatestSession() throws Exception {
		// After a restart the failover script is read back: its adapter's empty lists are lists still.
		AgentMain.stop(tomcat);
		tomcat = AgentTestSupport.start();
		// Fails over at GUID2 after the restart.
		assertEquals(0, HAService.getInstance().startFailover(NODE, GUID2, false));
		Vm vm = standbyVm();
		assertEquals("on", vm.power_state);
		assertEquals("the plan's adapter", 1, vm.getVm_nics().size());
		String disk = data(vm.getVm_disk_info().get(0).getDisk_address().getVmdisk_uuid());
		assertTrue(disk.startsWith("second backup\n[injected"));
		assertTrue("the network helper is injected", disk.endsWith("InstantVMHelper.ini]\n"));
		// No volume group is left after failover.
		assertEquals("the helper volume group is detached and deleted", 0, connect().getVolumeGroupList().getResult().size());
		assertTrue(log("Logs\\AlertMail.txt").contains("MaualFaiover"));

		// Powered off and switched to iSCSI before the second failover, which passes a null
		// session and true.
		connect().setPowerStateOfVm(vm.uuid, "off");
		HAService.getInstance().getReplicationJobScript(NODE).setTransportMode(ReplicationJobScript.TransportMode.ISCSI);
		assertEquals(0, HAService.getInstance().startFailover(NODE, null, true));
		vm = standbyVm();
		assertEquals("on", vm.power_state);
		disk = data(vm.getVm_disk_info().get(0).getDisk_address().getVmdisk_uuid());
		// Two helper markers split the text into three parts, so the count is 3 - 1 = 2.
		assertEquals("an iSCSI plan's failover injects the helper again", 2, disk.split("InstantVMHelper.ini]").length - 1);
		assertTrue(log("Logs\\AlertMail.txt").contains("AutoFaiover"));

		// Redeploys the script without a VM name while the VM is on. The run returns 1, and the
		// repository records the name vsb_srv1.
		HAService.getInstance().updateRepJobScript(replicationScript());
		session(3, "aaaaaaaa-3333-4000-8000-000000000003", "third backup");
		assertEquals("the redeployed plan's VM is known by name and is on", 1, HAService.getInstance().startReplication(NODE));
		assertTrue(log("Configuration\\repository.xml").contains("<vmname>vsb_srv1</vmname>"));
	}

	@Test
	public void job3a_putsTheNicOnTheNetworkOfTheAdapterWithIpSettings() throws Exception {
		FailoverJobScript fo = HAService.getInstance().getFailoverJobScript(NODE);
		NutanixAdapterV2 noIp = new NutanixAdapterV2();
		noIp.setNetworkUUID("net-other");
		// Puts an adapter on net-other with no IP settings ahead of the plan's adapter.
		fo.getFailoverMechanism().get(0).getNetworkAdapters().add(0, noIp);
		connect().setPowerStateOfVm(standbyVm().uuid, "off");
		assertEquals(0, HAService.getInstance().startFailover(NODE, GUID2, false));
		Vm vm = standbyVm();
		assertEquals(1, vm.getVm_nics().size());
		// The VM gets one NIC, on the network of the adapter that has IP settings.
		assertEquals("net1", vm.getVm_nics().get(0).network_uuid);
		// Removes the extra adapter again so the later tests see the plan's single adapter.
		fo.getFailoverMechanism().get(0).getNetworkAdapters().remove(0);
	}

	@Test
	public void job4_managesTheSnapshots() throws Exception {
		NutanixSnapshotManager manager = new NutanixSnapshotManager(connect());
		String vm = standbyVm().uuid;
		// After job1 pruned the snapshots, only GUID2 is left: one snapshot, which is both
		// bootable and a session snapshot.
		assertEquals(GUID2, manager.getLastConvertedSessionGuid(NODE, vm));
		assertEquals(1, manager.getSnapshotCount(NODE, vm));
		assertEquals(1, manager.getBootableSnapshots(NODE, vm).size());
		assertEquals(1, manager.getSessionSnapshots(NODE, vm).size());
		String session = manager.getSnapshot(vm, GUID2, false);
		assertNotNull(session);
		// Session 1's snapshots were pruned in job1.
		assertNull(manager.getSnapshot(vm, GUID1, false));
		assertEquals("the latest bootable snapshot", manager.getSnapshot(vm, GUID2, true), manager.getSnapshot(vm, null, true));
		assertNull("no volume group is left for the node", manager.getVolumeGroup(NODE));
		// The description ends with the node UUID, which is how the manager finds the group for
		// NODE.
		connect().createVolumeGroup("vg", "vg-node", new ArrayList<Long>(), "sc1", GUID2 + "/false/" + NODE + "/1");
		assertEquals("vg-node", manager.getVolumeGroup(NODE));
		StringBuilder deleted = new StringBuilder();
		// The guid of the deleted snapshot is appended to the builder.
		manager.deleteOldestSnapshot(NODE, vm, deleted);
		assertEquals(GUID2, deleted.toString());
		assertEquals(0, manager.getSnapshotCount(NODE, vm));
	}

	@Test
	public void job5_refusesAClusterThatRejectsTheLogin() throws Exception {
		ReplicationJobScript rep = HAService.getInstance().getReplicationJobScript(NODE);
		((NutanixAHVDestination) rep.getReplicationDestination().get(0)).setPassword("wrong");
		assertEquals(1, HAService.getInstance().startReplication(NODE));
		assertTrue(log("Logs/ActivityLog.txt").contains("Unable to connect to the Nutanix cluster c1"));
		assertTrue(log("Logs\\AlertMail.txt").contains("VMHostNotReachable"));
	}

	@Test
	public void job6_refusesTheFailoverOfANodeNeverReplicated() throws Exception {
		FailoverJobScript fo = new FailoverJobScript();
		fo.setAFGuid("node-9");
		fo.setVirtualType(VirtualizationType.NutanixAHV);
		NutanixAHV ahv = new NutanixAHV();
		ahv.setAddress("c1");
		ahv.setUsername("admin");
		ahv.setPassword("secret");
		ahv.setPort(9440);
		fo.setFailoverMechanism(new ArrayList<Virtualization>(Arrays.asList(ahv)));
		HAService.getInstance().updateFailoverJobScript(fo);
		// node-9 was never replicated, so failover returns 1.
		assertEquals(1, HAService.getInstance().startFailover("node-9", null, false));
	}

	@Test
	public void rules_sessionSelectionAndPlanChecks() throws Exception {
		String other = new File(home, "dest2").getPath();
		// Three sessions of node-2 in dest2, while the script keeps only two snapshots.
		for (int n = 1; n <= 3; n++)
			session(other, n, "bbbbbbbb-0000-4000-8000-00000000000" + n, "b" + n);
		ReplicationJobScript js = new ReplicationJobScript();
		js.setAFGuid("node-2");
		js.setStandbySnapshots(2);
		js.setBackupDestination(other);
		NutanixReplicationCommand command = new NutanixReplicationCommand();
		BackupDestinationInfo info = BaseReplicationCommand.getBackupDestinationInfo(js, false, -1);
		// The first call returns all three sessions and merges session 2, since three sessions
		// exceed the two snapshots kept.
		SessionInfo[] next = command.getNextSessionsToReplicate(js, true, null, true, command.getJobContext(1), info);
		assertEquals(3, next.length);
		assertTrue("more sessions than the VM keeps are merged", command.getSmartCopyFlag());
		assertEquals("S0000000002", command.getSmartCopySynthetizeSession());
		// With S0000000002 named as the last session and false passed, only session 3 is returned.
		assertEquals(1, command.getNextSessionsToReplicate(js, false, "S0000000002", true, command.getJobContext(1), info).length);

		// Removing session 3's ADR configuration makes the next selection throw.
		new File(other + "\\VStore\\S0000000003\\AdrConfigure.xml").delete();
		try {
			command.getNextSessionsToReplicate(js, true, "S0000000002", true, command.getJobContext(1), info);
			fail("a session without its ADR configuration is no full machine backup");
		} catch (BaseReplicationCommand.NotFullMachineBackupSessionException expected) {
		}

		// With a maximum of 24, two snapshots pass and 25 fail, and the activity log gives the
		// range 1 to 24.
		command.setMaxSnapshotCount(24);
		assertTrue(command.validatePlatformDestination("node-2", 1, js, null));
		js.setStandbySnapshots(25);
		assertFalse(command.validatePlatformDestination("node-2", 1, js, null));
		assertTrue(log("Logs/ActivityLog.txt").contains("The plan keeps 25 standby snapshots; the destination keeps 1 to 24."));
	}
}
