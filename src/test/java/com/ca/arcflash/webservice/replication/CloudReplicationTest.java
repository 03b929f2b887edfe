/*
 * Runs virtual standby to Amazon EC2 and Azure against cloud state that the support code keeps as
 * files under the cloud folder, with a monitor SOAP server on the next port. The tests run in name
 * order and build on each other: job1 replicates sessions 1 and 2 to EC2, job1b checks refusals
 * for another node, job2 lists the sessions, and job2b plants a converted volume that session 3
 * must reuse. job3 and job4 do the same replication and listing for Azure, job5 and job6 fail over
 * to each cloud, and job8 checks the failover command chosen per virtualization type. The static
 * servers, folders and backup destination are shared by all tests and are set up once in start.
 */
package com.ca.arcflash.webservice.replication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.cloud.model.compute.CloudDisk;
import com.ca.arcflash.failover.AzureFailoverCommand;
import com.ca.arcflash.failover.EC2FailoverCommand;
import com.ca.arcflash.failover.FailoverCommandFactory;
import com.ca.arcflash.failover.HyperVFailoverCommand;
import com.ca.arcflash.failover.NutanixFailoverCommand;
import com.ca.arcflash.failover.VMwareCenterServerFailoverCommand;
import com.ca.arcflash.failover.VMwareESXFailoverCommand;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.BackupInfo;
import com.ca.arcflash.failover.model.BootVolume;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.failover.model.ServerInfo;
import com.ca.arcflash.failover.model.DiskExtent;
import com.ca.arcflash.failover.model.Volume;
import com.ca.arcflash.ha.CloudTestSupport;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.ConvertedVolume;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.IPSetting;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.failover.MSAzureNetworkAdapter;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.heartbeat.HeartBeatJobScript;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.JAXB;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.json.JSONObject;

/** Virtual standby to Amazon EC2 and Azure: replication, replicated sessions, failover. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudReplicationTest {
	/**
	 * The node whose replication, failover and heartbeat scripts the EC2 tests use.
	 */
	static final String NODE = "node-1";
	static Tomcat tomcat, monitor;
	static File home, cloud, monitorFolder;
	static String dest;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("arcflash.monitorAgentStatus", "false");
		tomcat = CloudTestSupport.start("cloudrep-home");
		home = new File("target/cloudrep-home").getAbsoluteFile();
		cloud = new File(home, "cloud");
		// Appends a registry section with the cloud server port 8015 and the flag to skip the EC2
		// driver download.
		Files.write(new File(home, "registry.ini").toPath(), "\n[SOFTWARE\\CA\\ARCFlash]\nHATranCloudServerPort=8015\nskipDriverDownloadForEC2=1\n".getBytes(),
				StandardOpenOption.APPEND);
		monitorFolder = new File(home, "monitor");
		// The monitor runs as proxy instance i-proxy on the EC2 account AKIAEC2 in us-east-1.
		// job1b names a different proxy to get a refusal.
		AgentTestSupport.write(new File(monitorFolder, "cloud.properties"), "instanceId=i-proxy\navailabilityZone=us-east-1a\nnetworkId=vpc-1\ncloudType=1\naccessKey=AKIAEC2\nsecretKey=ec2secret\nregion=us-east-1\n");
		// The monitor listens one port above the agent, and the system property passes that port
		// on.
		int monitorPort = AgentTestSupport.PORT + 1;
		System.setProperty("arcflash.monitorPort", String.valueOf(monitorPort));
		monitor = soaphost.SoapHost.start(monitorPort, "IFlashService_R16_5", new monitor.MonitorServer(monitorFolder));
		dest = new File(home, "dest").getPath();
		// Session 1 exists before any test runs; job1 adds session 2 and job2b adds session 3.
		session(dest, 1, "guid-1", "first backup");
		HeartBeatJobScript hb = new HeartBeatJobScript();
		hb.setHeartBeatMonitorHostName("127.0.0.1");
		hb.setHeartBeatMonitorUserName("monitor");
		hb.setHeartBeatMonitorPassword("mpw");
		HAService.getInstance().updateHeartBeatJobScript(NODE, hb);
	}

	@AfterClass
	public static void stop() throws Exception {
		monitor.stop();
		AgentMain.stop(tomcat);
	}

	/** A session as the engine leaves it: boot and system volume on disk 1234ABCD, backup information, disk image. */
	static void session(String dest, int n, String guid, String data) throws Exception {
		// For example, n = 2 gives the folder \VStore\S0000000002\ under dest.
		String folder = dest + String.format("\\VStore\\S%010d\\", n);
		// backupTime grows by 1 ms per session number. Session 1 is Full and the others are
		// Incremental. bootDisk names the image file written at the end.
		AgentTestSupport.write(new File(folder + "session.properties"), "guid=" + guid + "\nbackupTime=" + (1700000000000L + n)
				+ "\ntype=" + (n == 1 ? "Full" : "Incremental") + "\ndataSize=1048576\nbootDisk=disk1234ABCD.D2D\n");
		ADRConfigure adr = new ADRConfigure();
		Disk disk = new Disk();
		disk.setSignature("1234ABCD");
		disk.setSize(1L << 30);
		disk.setPartitionType("0");
		disk.setBootVolume(true);
		disk.setSystemVolume(true);
		// The system extent starts at 1 MiB and the boot extent at 105906176 bytes, which is 101
		// MiB.
		DiskExtent boot = new DiskExtent(), system = new DiskExtent();
		boot.setVolumeID("vol-c");
		boot.setOffset(105906176);
		system.setVolumeID("vol-s");
		system.setOffset(1048576);
		// The list puts the system extent before the boot extent.
		disk.setDiskExtents(new ArrayList<DiskExtent>(Arrays.asList(system, boot)));
		SortedSet<Disk> disks = new TreeSet<Disk>();
		disks.add(disk);
		adr.setDisks(disks);
		BootVolume bootVolume = new BootVolume();
		bootVolume.setVolumeID("vol-c");
		bootVolume.setDriveLetter("C:");
		bootVolume.setGuidPath("\\\\?\\Volume{c}\\");
		bootVolume.setWindowsDir("C:\\Windows\\system32");
		adr.setBootvolume(bootVolume);
		Volume systemVolume = new Volume();
		systemVolume.setVolumeID("vol-s");
		systemVolume.setGuidPath("\\\\?\\Volume{s}\\");
		adr.setSystemVolume(systemVolume);
		// The boot volume object is also the first entry of the volume list.
		adr.setVolumes(new ArrayList<Volume>(Arrays.asList(bootVolume, systemVolume)));
		adr.setOSVersion("6.3");
		adr.setProductType(3);
		JAXB.marshal(adr, new File(folder + "AdrConfigure.xml"));
		BackupInfo info = new BackupInfo();
		info.setDate("2026-12-0" + n);
		info.setTime("10:00:00");
		info.setBackupType(n == 1 ? "Full" : "Incremental");
		ServerInfo server = new ServerInfo();
		server.setName("node1");
		server.setOs("windows 2012 R2");
		server.setOsType("x86_64");
		info.setServerInfo(server);
		JAXB.marshal(info, new File(folder + "BackupInfo.XML"));
		// The image holds only the given text, so tests read a cloud volume or blob to see which
		// session was written to it.
		Files.write(new File(folder + "disk1234ABCD.D2D").toPath(), data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Keeps two standby snapshots and sets the instance name, instance type and EBS volume type on
	 * the first destination.
	 */
	static ReplicationJobScript ec2Script() {
		ReplicationJobScript rep = CloudTestSupport.ec2Replication("ec2secret");
		rep.setBackupDestination(dest);
		rep.setStandbySnapshots(2);
		AmazonEC2Storage ec2 = (AmazonEC2Storage) rep.getReplicationDestination().get(0);
		ec2.setVirtualMachineDisplayName("vsb-node1");
		ec2.setVmInstanceType("t2.medium");
		ec2.setEbsVolumeType("gp2");
		return rep;
	}

	static JSONObject ec2State() throws Exception {
		// The state file for account AKIAEC2 in us-east-1 holds the instances and volumes maps.
		return new JSONObject(AgentTestSupport.read(new File(cloud, "AKIAEC2/us-east-1/state.json")));
	}

	static String ec2VolumeData() throws Exception {
		// Exactly one volume file must exist, so a second run has to write into the same volume
		// instead of adding one.
		File[] volumes = new File(cloud, "AKIAEC2/us-east-1/volumes").listFiles();
		assertEquals(1, volumes.length);
		return AgentTestSupport.read(volumes[0]);
	}

	@Test
	public void job1_replicatesToEC2() throws Exception {
		HAService.getInstance().updateRepJobScript(ec2Script());
		FailoverJobScript failover = CloudTestSupport.ec2Failover("us-east-1a", "subnet-a");
		((AmazonEC2) failover.getFailoverMechanism().get(0)).setebsVolumeType("gp2");
		HAService.getInstance().updateFailoverJobScript(failover);
		// Return code 0 is success here; the refusals in job1b and job8 expect 1.
		assertEquals(0, HAService.getInstance().startReplication(NODE));
		assertEquals("first backup", ec2VolumeData());
		JSONObject instances = ec2State().getJSONObject("instances");
		// The first run leaves two instances, whose ids are compared after the second run.
		assertEquals(2, instances.length());
		session(dest, 2, "guid-2", "second backup");
		// Without a repository the standby instance is found from the snapshot catalogue.
		assertTrue(new File(home, "Configuration\\repository.xml").delete());
		assertTrue(new File(cloud, "AKIAEC2/us-east-1/objects/arcserve-udp-vsb-bucket/node-1/us-east-1/us-east-1a/repository.xml").delete());
		assertEquals(0, HAService.getInstance().startReplication(NODE));
		assertEquals("second backup", ec2VolumeData());
		// The same instance ids after the second run, even though both repository files were
		// deleted.
		assertEquals(instances.keySet(), ec2State().getJSONObject("instances").keySet());
		String calls = AgentTestSupport.read(new File(monitorFolder, "calls.txt"));
		// The monitor logs each call to calls.txt; the second run must mark S0000000002 with
		// guid-2 as bootable.
		assertTrue(calls, calls.contains("configBootableSession node-1 S0000000002 guid-2"));
		// The second session's ADR configuration is stored in the bucket under node, region and
		// zone.
		assertTrue(new File(cloud, "AKIAEC2/us-east-1/objects/arcserve-udp-vsb-bucket/node-1/us-east-1/us-east-1a/S0000000002-guid-2-AdrConfigure.xml").isFile());
	}

	@Test
	public void job2_listsEC2ReplicatedSessions() throws Exception {
		// Both sessions replicated in job1, in session order.
		assertArrayEquals(new String[] { "guid-1", "guid-2" }, HAService.getInstance().getReplicatedSessions(NODE));
	}

	@Test
	public void job2b_reusesAConvertedEC2Volume() throws Exception {
		// A run that failed after attaching its new volume left it listed as converted for disk 1234ABCD.
		CloudDisk disk = new CloudDisk();
		disk.setAvailabilityZone("us-east-1a");
		disk.setSize(1);
		// A new volume in the same zone, made through the plan's cloud manager.
		String volume = VCMCloudManager.getCloudManger(ec2Script()).createCloudDisk(disk).getVolumeId();
		File stored = new File(cloud, "AKIAEC2/us-east-1/objects/arcserve-udp-vsb-bucket/node-1/us-east-1/us-east-1a/snapshotinfo");
		// Adds an entry pairing disk signature 1234ABCD with that volume to the stored snapshot
		// information, then writes it back.
		CloudSnapshotInfo info = JAXB.unmarshal(stored, CloudSnapshotInfo.class);
		ConvertedVolume converted = new ConvertedVolume();
		converted.setDiskSignature("1234ABCD");
		converted.setVolumeID(volume);
		info.getConvertedVolumes().add(converted);
		JAXB.marshal(info, stored);
		session(dest, 3, "guid-3", "third backup");
		assertEquals(0, HAService.getInstance().startReplication(NODE));
		// The third session's data is in the planted volume, so the run reused it instead of
		// creating one.
		assertEquals("third backup", AgentTestSupport.read(new File(cloud, "AKIAEC2/us-east-1/volumes/" + volume)));
	}

	@Test
	public void job5_failsOverToEC2() throws Exception {
		// Writes an .inf file for each EC2 driver name under CloudDrivers\AmazonEC2; the injection
		// log checked at the end must name XenPV.
		for (String driver : new String[] { "EC2Install", "AWSPVDriverSetup", "AwsEnaNetworkDriver", "AWSNVMe", "AWSPCISerialDriver", "XenPV" })
			AgentTestSupport.write(new File(home, "\\CloudDrivers\\AmazonEC2\\" + driver + "\\/" + driver + ".inf"), driver);
		FailoverJobScript failover = HAService.getInstance().getFailoverJobScript(NODE);
		failover.setPowerOnWithIPSettings(true);
		// Two settings on subnet-a: one uses DHCP and has no address, the other is static with
		// 10.0.1.20.
		failover.setIpSettings(new ArrayList<IPSetting>(Arrays.asList(ipSetting(true, null), ipSetting(false, "10.0.1.20"))));
		// Fails over to guid-2, which is earlier than the guid-3 session that job2b replicated.
		assertEquals(0, HAService.getInstance().startFailover(NODE, "guid-2", false));
		// After failover, the uuid of the failover mechanism identifies the instance.
		String vm = HAService.getInstance().getFailoverJobScript(NODE).getFailoverMechanism().get(0).getUuid();
		JSONObject state = ec2State();
		assertEquals("Running", state.getJSONObject("instances").getJSONObject(vm).getString("state"));
		// Every volume attached to that instance must hold the second session's data.
		for (String volume : state.getJSONObject("volumes").keySet())
			if (vm.equals(state.getJSONObject("volumes").getJSONObject(volume).optString("instanceId")))
				assertEquals("second backup", AgentTestSupport.read(new File(cloud, "AKIAEC2/us-east-1/volumes/" + volume)));
		String injected = AgentTestSupport.read(new File(home, "Logs/DriverInjection.txt"));
		assertTrue(injected, injected.contains("XenPV"));
	}

	@Test
	public void job1b_refusesAProxyInstanceThatIsNotTheMonitor() throws Exception {
		ReplicationJobScript rep = ec2Script();
		// node-3 shares NODE's heartbeat script but names the proxy i-other, which is not the
		// monitor's i-proxy.
		rep.setAFGuid("node-3");
		((AmazonEC2Storage) rep.getReplicationDestination().get(0)).setProxyInstanceID("i-other");
		HAService.getInstance().updateRepJobScript(rep);
		HAService.getInstance().updateHeartBeatJobScript("node-3", HAService.getInstance().getHeartBeatJobScript(NODE));
		assertEquals(1, HAService.getInstance().startReplication("node-3"));
		String log = AgentTestSupport.read(new File(home, "Logs/ActivityLog.txt"));
		assertTrue(log, log.contains("The monitor server is not the proxy instance i-other of the plan."));
		((AmazonEC2Storage) HAService.getInstance().getReplicationJobScript("node-3").getReplicationDestination().get(0)).setSecretKey("wrong");
		// With the secret key set to wrong, the next run fails to connect and also returns 1.
		assertEquals(1, HAService.getInstance().startReplication("node-3"));
		log = AgentTestSupport.read(new File(home, "Logs/ActivityLog.txt"));
		assertTrue(log, log.contains("Failed to connect to the cloud aws."));
	}

	/**
	 * A DHCP setting gets an empty address list, and a static one gets one address.
	 */
	static IPSetting ipSetting(boolean dhcp, String ip) {
		IPSetting setting = new IPSetting();
		setting.setDhcp(dhcp);
		setting.setSubnetId("subnet-a");
		IPAddressInfo address = new IPAddressInfo();
		address.setIp(ip);
		setting.setIpAddresses(new ArrayList<IPAddressInfo>(ip == null ? Arrays.<IPAddressInfo>asList() : Arrays.asList(address)));
		return setting;
	}

	static final String AZURE_NODE = "node-2";

	/**
	 * The Azure node keeps one standby snapshot and backs up to its own dest2.
	 */
	static ReplicationJobScript azureScript() {
		ReplicationJobScript rep = CloudTestSupport.azureReplication();
		rep.setAFGuid(AZURE_NODE);
		rep.setBackupDestination(new File(home, "dest2").getPath());
		rep.setStandbySnapshots(1);
		return rep;
	}

	@Test
	public void job3_replicatesToAzure() throws Exception {
		String dest2 = new File(home, "dest2").getPath();
		session(dest2, 1, "guid-a1", "azure first");
		HAService.getInstance().updateRepJobScript(azureScript());
		FailoverJobScript failover = CloudTestSupport.azureFailover();
		failover.setAFGuid(AZURE_NODE);
		MSAzure azure = (MSAzure) failover.getFailoverMechanism().get(0);
		azure.setVirtualMachineDisplayName("vsb-azure");
		azure.setVmSize("Standard_A2");
		azure.setSecurityGroupName("standby-nsg");
		MSAzureNetworkAdapter adapter = new MSAzureNetworkAdapter();
		adapter.setNetworkName("vnet1");
		adapter.setSubnetName("default");
		azure.setNetworkAdapters(new ArrayList<NetworkAdapter>(Arrays.asList(adapter)));
		HAService.getInstance().updateFailoverJobScript(failover);
		// Nothing has been replicated for node-2 before this run.
		assertEquals("nothing is converted yet", 0, HAService.getInstance().getReplicatedSessions(AZURE_NODE).length);
		assertEquals(0, HAService.getInstance().startReplication(AZURE_NODE));
		File blob = new File(cloud, "azure-client/eastus/blobs/store1/node-1/disk1234ABCD.vhd");
		assertEquals("azure first", AgentTestSupport.read(blob));
		session(dest2, 2, "guid-a2", "azure second");
		assertEquals(0, HAService.getInstance().startReplication(AZURE_NODE));
		assertEquals("azure second", AgentTestSupport.read(blob));
		// The JSON file next to the blob records the latest session, guid-a2.
		assertEquals("guid-a2", new JSONObject(AgentTestSupport.read(new File(blob.getPath() + ".json"))).getString("SessionGuid"));
		// With one standby snapshot kept, the two snapshot files left both belong to guid-a2, and
		// one of them is bootable.
		File[] snapshots = new File(blob.getParentFile(), ".snapshots/" + blob.getName()).listFiles(f -> f.getName().endsWith(".json"));
		assertEquals(2, snapshots.length);
		int bootable = 0;
		for (File snapshot : snapshots) {
			JSONObject meta = new JSONObject(AgentTestSupport.read(snapshot));
			assertEquals("guid-a2", meta.getString("SessionGuid"));
			bootable += meta.getBoolean("Bootable") ? 1 : 0;
		}
		assertEquals(1, bootable);
	}

	@Test
	public void job4_listsAzureReplicatedSessions() throws Exception {
		// Both Azure sessions are listed in order after job3.
		assertArrayEquals(new String[] { "guid-a1", "guid-a2" }, HAService.getInstance().getReplicatedSessions(AZURE_NODE));
	}

	@Test
	public void job6_failsOverToAzure() throws Exception {
		assertEquals(0, HAService.getInstance().startFailover(AZURE_NODE, "guid-a2", false));
		JSONObject state = new JSONObject(AgentTestSupport.read(new File(cloud, "azure-client/eastus/state.json")));
		JSONObject vm = null;
		// Finds the instance named vsb-azure. If none exists, vm stays null and the next getString
		// throws, which fails the test.
		for (String id : state.getJSONObject("instances").keySet())
			if ("vsb-azure".equals(state.getJSONObject("instances").getJSONObject(id).getString("name")))
				vm = state.getJSONObject("instances").getJSONObject(id);
		assertEquals("guid-a2", vm.getString("sessionGuid"));
		assertEquals("Running", vm.getString("state"));
	}

	@Test
	public void job8_failoverCommandByVirtualizationType() throws Exception {
		// Each supported type maps to its own command class, and ArcserveCloud maps to none.
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.AmazonEC2) instanceof EC2FailoverCommand);
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.MSAzure) instanceof AzureFailoverCommand);
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.NutanixAHV) instanceof NutanixFailoverCommand);
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.HyperV) instanceof HyperVFailoverCommand);
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.VMwareESX) instanceof VMwareESXFailoverCommand);
		assertTrue(FailoverCommandFactory.getFailoverCommand(VirtualizationType.VMwareVirtualCenter) instanceof VMwareCenterServerFailoverCommand);
		assertNull(FailoverCommandFactory.getFailoverCommand(VirtualizationType.ArcserveCloud));
		// A Hyper-V script for node-4 with no mechanism makes failover return 1 and log that the
		// host cannot be reached.
		FailoverJobScript hyperV = new FailoverJobScript();
		hyperV.setAFGuid("node-4");
		hyperV.setVirtualType(VirtualizationType.HyperV);
		HAService.getInstance().updateFailoverJobScript(hyperV);
		assertEquals(1, HAService.getInstance().startFailover("node-4", null, false));
		String log = AgentTestSupport.read(new File(home, "Logs/ActivityLog.txt"));
		assertTrue(log, log.contains("The Hyper-V host of the standby virtual machine cannot be reached from this server."));
		// With the type switched to ArcserveCloud, for which the factory has no command, failover
		// throws VCM_NO_FAILOVER_JOB instead of returning a code.
		hyperV.setVirtualType(VirtualizationType.ArcserveCloud);
		try {
			HAService.getInstance().startFailover("node-4", null, false);
			fail();
		} catch (ServiceException e) {
			assertEquals("VCM_NO_FAILOVER_JOB", e.getErrorCode());
		}
	}
}
