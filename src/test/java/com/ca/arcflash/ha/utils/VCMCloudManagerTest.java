/*
 * Exercises VCMCloudManager against the program, started once for the class with CloudTestSupport
 * state. The tests cover connecting from job scripts, the life of a standby instance, disks and
 * snapshots, files in cloud storage, and downloading EC2 drivers from a local HTTP server. IDs
 * such as i-proxy, sg-1, subnet-a and vpc-1 come from the seeded EC2 state, and each test creates
 * its own instances, disks or files under one shared program.
 */
package com.ca.arcflash.ha.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudInstanceState;
import com.arcserve.cloud.model.compute.CloudSnapshot;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.CloudTestSupport;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.AgentMain;
import com.ca.arcflash.webservice.AgentTestSupport;
import com.ca.arcflash.webservice.replication.CloudConversionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import drivers.DriverServer;

/**
 * The cloud jobs of VCMCloudManager inside the program, against the cloud stand-in.
 */
public class VCMCloudManagerTest {
	/**
	 * Started once in start and stopped in stop, shared by every test of the class.
	 */
	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = CloudTestSupport.start("vcmcloud");
	}

	@AfterClass
	public static void stop() throws Exception {
		AgentMain.stop(tomcat);
	}

	/**
	 * Fills the placement with the region, zone, security group, subnet and VPC of the seeded
	 * state. The OS version is parsed into a BigDecimal, and st1 is the EBS type asked for.
	 */
	private static VCMCloudManager.CloudInfo cloudInfo(String name, String type, String osVersion) {
		VCMCloudManager.CloudInfo info = new VCMCloudManager.CloudInfo();
		info.virtualType = VirtualizationType.AmazonEC2;
		info.vmName = name;
		info.awsRegion = "us-east-1";
		info.availibilityZone = "us-east-1a";
		info.vmInstanceType = type;
		info.vmSecurityGroupID = "sg-1";
		info.subnets = Arrays.asList("subnet-a");
		info.vpcId = "vpc-1";
		info.vmOSVer = new BigDecimal(osVersion);
		info.ebsVolumeType = "st1";
		return info;
	}

	private static CloudInstance instance(ICloudCompute cloud, String id) throws Exception {
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(id);
		return cloud.getInstance(request);
	}

	@Test
	public void connectsFromJobScriptsAndRefusesAWrongKey() throws Exception {
		// A failover script connects as well as a replication one, and the proxy reports the zone
		// it was seeded with.
		ICloudCompute ec2 = VCMCloudManager.getCloudManger(CloudTestSupport.ec2Failover("us-east-1a"));
		assertEquals("us-east-1a", instance(ec2, "i-proxy").getAvailabilityZone());
		assertNotNull(VCMCloudManager.getCloudManger(CloudTestSupport.azureReplication()));
		// For an Azure replication script the storage prefix is the container name, node-1.
		assertEquals("node-1", VCMCloudManager.getCloudSnapshotStoragePrefix(CloudTestSupport.azureReplication()));
		try {
			// The same key with a wrong secret fails with the error code AuthFailure.
			VCMCloudManager.getCloudManger(CloudTestSupport.ec2Replication("wrong"));
			fail("a wrong key connected");
		} catch (CloudException e) {
			assertEquals("AuthFailure", e.getErrorCode());
		}
	}

	@Test
	public void runsTheStandbyVmLifecycle() throws Exception {
		ICloudCompute cloud = VCMCloudManager.getCloudManger(CloudTestSupport.ec2Replication("ec2secret"));
		VCMCloudManager.CloudInfo info = cloudInfo("standby1", "t2.large", "6.3");
		// The returned VM info carries the instance ID as its GUID, which the later calls use.
		VirtualMachineInfo vm = VCMCloudManager.createCloudInstance("node-1", cloud, info, null);
		CloudInstance created = instance(cloud, vm.getVmGUID());
		// The image comes from images.json for region us-east-1.
		assertEquals("ami-2012r2", created.getImageId());
		assertTrue("the disks made with the VM are deleted", VCMCloudManager.getInstanceDevices(cloud, vm.getVmGUID()).isEmpty());
		StringBuilder name = new StringBuilder();
		// The found instance's name is written into the builder.
		assertTrue(VCMCloudManager.isCloudVmExist(cloud, info, vm, name));
		assertEquals("standby1", name.toString());

		// The instance is stopped before being reconfigured; type and name then take the second
		// CloudInfo's values.
		assertTrue(VCMCloudManager.stopInstance(cloud, vm.getVmGUID()));
		VCMCloudManager.reconfigCloudVm(cloud, cloudInfo("standby2", "m4.large", "6.3"), vm);
		CloudInstance changed = instance(cloud, vm.getVmGUID());
		assertEquals("m4.large", changed.getInstanceType());
		assertEquals("standby2", changed.getInstanceName());
		// Starting with an address makes the instance report it as its public IP.
		assertTrue(VCMCloudManager.startInstance(cloud, vm.getVmGUID(), "198.51.100.7"));
		assertTrue(VCMCloudManager.isInstanceRunning(cloud, vm.getVmGUID()));
		assertEquals("198.51.100.7", instance(cloud, vm.getVmGUID()).getPublicIpAddress());

		// A 1 GiB non-boot disk is made, attached and listed as the first device. Detaching all
		// then leaves the disk existing but no device on the instance.
		CloudDisk disk = VCMCloudManager.addDisk(cloud, CloudTestSupport.ec2Replication("ec2secret"), info, disk(1L << 30, false), null, null, null);
		VCMCloudManager.attachDisk(cloud, vm.getVmGUID(), disk.getVolumeId());
		assertEquals(disk.getVolumeId(), VCMCloudManager.getInstanceDevices(cloud, vm.getVmGUID()).get(0).getVolumeId());
		VCMCloudManager.DetachAllDisksFromInstance(cloud, vm.getVmGUID(), false);
		assertTrue(VCMCloudManager.getInstanceDevices(cloud, vm.getVmGUID()).isEmpty());
		assertTrue(VCMCloudManager.existCloudDisk(cloud, disk.getVolumeId()));

		// Deleting leaves the instance in state Terminated, after which it no longer counts as
		// existing.
		VCMCloudManager.deleteCloudInstance(cloud, vm.getVmGUID());
		assertEquals(CloudInstanceState.Terminated, VCMCloudManager.getInstanceState(cloud, vm.getVmGUID()));
		assertFalse(VCMCloudManager.isCloudVmExist(cloud, info, vm, new StringBuilder()));
		assertNull("EC2 takes no Windows of version 6.4", VCMCloudManager.createCloudInstance("node-1", cloud, cloudInfo("standby3", "t2.large", "6.4"), null));
	}

	/**
	 * Boot and system flags take the same value, and the signature is fixed.
	 */
	private static Disk disk(long size, boolean boot) {
		Disk disk = new Disk();
		disk.setSignature("1234");
		disk.setSize(size);
		disk.setBootVolume(boot);
		disk.setSystemVolume(boot);
		return disk;
	}

	/**
	 * Covers disk type and size rules, then a snapshot of the boot disk and a disk restored from
	 * it.
	 */
	@Test
	public void makesDisksAndSnapshots() throws Exception {
		ReplicationJobScript script = CloudTestSupport.ec2Replication("ec2secret");
		ICloudCompute cloud = VCMCloudManager.getCloudManger(script);
		VCMCloudManager.CloudInfo info = cloudInfo("standby4", "t2.large", "6.3");
		CloudDisk boot = VCMCloudManager.addDisk(cloud, script, info, disk(3L << 30, true), null, null, null);
		CloudDisk data = VCMCloudManager.addDisk(cloud, script, info, disk((1L << 30) + 1, false), null, null, null);
		// The boot disk gets gp2 even though CloudInfo asks for st1, which only the data disk
		// gets.
		assertEquals("gp2", cloud.getCloudDisk(boot.getVolumeId()).getVolumeType());
		assertEquals("st1", cloud.getCloudDisk(data.getVolumeId()).getVolumeType());
		// Sizes round up to whole GiB: 1 073 741 825 bytes, one byte over 1 GiB, gives 2.
		assertEquals(Integer.valueOf(2), cloud.getCloudDisk(data.getVolumeId()).getSize());
		// The boot disk is attached to the proxy for the snapshot and detached after it.
		VCMCloudManager.attachDisk(cloud, "i-proxy", boot.getVolumeId());

		CloudConversionManager.CloudDiskConversion conversion = new CloudConversionManager.CloudDiskConversion();
		conversion.disk = disk(3L << 30, true);
		conversion.cloudDisk = boot;
		CloudSnapshot snapshot = VCMCloudManager.createSnapshot(cloud, script, conversion, info, null, null, true);
		// The bootable snapshot is named after the VM with _Bootable appended.
		assertEquals("standby4_Bootable", VCMCloudManager.getSnapshot(cloud, snapshot.getId()).getName());
		VCMCloudManager.detachDisk(cloud, "i-proxy", boot.getVolumeId(), true);

		CloudSnapshotSessionInfo session = new CloudSnapshotSessionInfo();
		session.setSessionName("S0000000001");
		CloudDiskSnapshotInfo diskSnapshot = new CloudDiskSnapshotInfo();
		diskSnapshot.setbootableSnapshotId(snapshot.getId());
		// Restoring from the bootable snapshot gives a gp2 disk of the same 3 GiB, named from the
		// VM name, session name and index 0 joined by underscores.
		CloudDisk restored = VCMCloudManager.createDiskWithSnapshot(cloud, info, session, diskSnapshot, VCMCloudManager.existSnapshot(cloud, snapshot.getId()));
		assertEquals("gp2", cloud.getCloudDisk(restored.getVolumeId()).getVolumeType());
		assertEquals(Integer.valueOf(3), cloud.getCloudDisk(restored.getVolumeId()).getSize());
		assertEquals("standby4_S0000000001_0", cloud.getCloudDisk(restored.getVolumeId()).getDiskName());

		// Cleanup: the snapshot and all three disks are deleted and checked to be gone.
		VCMCloudManager.deleteSnapshot(cloud, snapshot.getId());
		assertNull(VCMCloudManager.existSnapshot(cloud, snapshot.getId()));
		for (CloudDisk disk : new CloudDisk[] { boot, data, restored }) {
			VCMCloudManager.deleteDisk(cloud, disk.getVolumeId());
			assertFalse(VCMCloudManager.existCloudDisk(cloud, disk.getVolumeId()));
		}
	}

	/**
	 * Uploading the same local file twice with different contents stores two objects. The folder
	 * check takes a parent path and a child name, and deleting the node-1 folder removes
	 * everything under it.
	 */
	@Test
	public void keepsFilesInCloudStorage() throws Exception {
		ICloudStorage storage = VCMCloudManager.getCloudStorage(CloudTestSupport.ec2Replication("ec2secret"));
		File local = new File(CommonUtil.D2DInstallPath, "upload.txt");
		for (String name : new String[] { "meta1", "meta2" }) {
			Files.write(local.toPath(), ("data of " + name).getBytes(StandardCharsets.UTF_8));
			assertTrue(VCMCloudManager.uploadToCloud(storage, "node-1/us-east-1/us-east-1a", local.getPath(), name));
		}
		assertEquals("data of meta2", new String(VCMCloudManager.getFileFromStorage(storage, "node-1/us-east-1/us-east-1a", "meta2", null).readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(VCMCloudManager.checkIfFolderExist(storage, "node-1/us-east-1", "us-east-1a", null));
		assertTrue(VCMCloudManager.deleteFileFromCloud(storage, "node-1/us-east-1/us-east-1a", "meta1", null));
		try {
			VCMCloudManager.getFileFromStorage(storage, "node-1/us-east-1/us-east-1a", "meta1", null);
			fail("a deleted file was found");
		} catch (CloudComputeException e) {
			// A deleted object reads as NoSuchKey.
			assertEquals("NoSuchKey", e.getErrorCode());
		}
		assertTrue(VCMCloudManager.deleteFolderFromCloud(storage, "node-1", null));
		assertFalse(VCMCloudManager.checkIfFolderExist(storage, "node-1/us-east-1", "us-east-1a", null));
	}

	/**
	 * Each archive holds one entry whose content is "driver" followed by the entry name, which the
	 * unzip checks compare.
	 */
	private static void zip(File file, String entry) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(("driver " + entry).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Serves the driver archives over HTTP on a free port and writes Links.properties pointing
	 * each driver key at its archive, then downloads and unzips them.
	 */
	@Test
	public void downloadsAndUnzipsTheEc2Drivers() throws Exception {
		File served = new File(CommonUtil.D2DInstallPath, "served");
		served.mkdirs();
		String[] names = { "EC2Install", "Citrix-Win_PV", "AWSPVDriver", "AwsEnaNetworkDriver", "AWSNVMe", "AWSPCISerialDriver" };
		for (String name : names)
			zip(new File(served, name + ".zip"), name + ".inf");
		// The Intel driver is served as an exe that is a zip archive; with OS version 6.3 set, it
		// unpacks into IntelDrivers\6.3.
		zip(new File(served, "PROWinx64.exe"), "PROWin.inf");
		Tomcat server = DriverServer.start(0, served);
		int port = server.getConnector().getLocalPort();
		try {
			StringBuilder links = new StringBuilder();
			String[] keys = { "EC2InstallDriver", "EC2CitrixPVDriver", "EC2AWSPVDriver", "AwsEnaNetworkDriver", "AWSNVMe", "AWSPCISerialDriver" };
			for (int i = 0; i < keys.length; i++)
				links.append(keys[i]).append("=http://127.0.0.1:").append(port).append('/').append(names[i]).append(".zip\n");
			links.append("intelDriverOS63Url=http://127.0.0.1:").append(port).append("/PROWinx64.exe\n");
			AgentTestSupport.write(new File(CommonUtil.D2DInstallPath, "Customization/Links.properties"), links.toString());
			VCMCloudManager.setOSVersion("6.3");

			String folder = new File(CommonUtil.D2DInstallPath, "drivers").getPath();
			assertFalse(VCMCloudManager.checkIfEc2DriversExist(folder));
			// 0 means every download and unzip succeeded.
			assertEquals(0, VCMCloudManager.downloadUnzipEC2Drivers(folder));
			assertTrue(VCMCloudManager.checkIfEc2DriversExist(folder));
			// Removing the PCI serial driver folder makes the existence check fail; the folder is
			// then recreated empty.
			File pci = new File(folder + "\\AWSPCISerialDriver\\");
			for (File f : pci.listFiles())
				f.delete();
			pci.delete();
			assertFalse("the PCI serial driver is missing", VCMCloudManager.checkIfEc2DriversExist(folder));
			pci.mkdirs();
			assertEquals("driver AWSNVMe.inf", AgentTestSupport.read(new File(folder + "\\AWSNVMe\\/AWSNVMe.inf")));
			assertEquals("driver PROWin.inf", AgentTestSupport.read(new File(folder + "\\IntelDrivers\\6.3\\/PROWin.inf")));
			// The record file holds the MD5 of each downloaded archive, checked here for AWSNVMe.
			String record = AgentTestSupport.read(new File(folder + "\\cloud_driver_files.xml"));
			assertTrue(record, record.contains(VCMCloudManager.calcFileMD5(new File(served, "AWSNVMe.zip").getPath())));

			// Called with an empty ETag and a last argument of 1, the single download returns 0.
			assertEquals("a driver whose server sends no ETag", 0,
					VCMCloudManager.downLoadFile("http://127.0.0.1:" + port + "/AWSNVMe.zip", folder + "\\AWSNVMe-again.zip", "", 1));
			// Once the server lacks AWSNVMe.zip, a fresh download into another folder returns 1.
			new File(served, "AWSNVMe.zip").delete();
			assertEquals("a driver the server lacks fails the download", 1, VCMCloudManager.downloadUnzipEC2Drivers(folder + "2"));
		} finally {
			AgentMain.stop(server);
		}
	}
}
