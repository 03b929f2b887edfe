/*
 * Fails a protected machine over to an Amazon EC2 instance using snapshots kept in cloud storage.
 * executeFailover opens compute and storage connections, reads the snapshot catalog, stops the
 * target instance and detaches its current disks. addVirtualDisks then builds one cloud disk per
 * ADR-described disk, either by reusing the latest session's volume or by creating a volume from a
 * snapshot. Network interfaces can be rebuilt next. When a later adapter needs a static IP, the
 * boot and system disks are mounted on the proxy instance and configureBootableSession injects
 * drivers before detachDisksFromProxy releases them. Finally every disk is attached to the target
 * and the instance is started, with the set of CloudDiskConversion mappings shared by these steps
 * and both connections closed in finally.
 */
package com.ca.arcflash.failover;

import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.model.CloudProvider;
import com.arcserve.cloud.model.compute.CloudBlockDeviceMapping;
import com.arcserve.cloud.model.compute.CloudDisk;
import com.arcserve.cloud.model.compute.CloudInstanceState;
import com.arcserve.cloud.model.compute.CloudSnapshot;
import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.ADRConfigureFactory;
import com.ca.arcflash.failover.model.ADRConfigureUtil;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.CloudDiskSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotInfo;
import com.ca.arcflash.ha.model.CloudSnapshotSessionInfo;
import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.manager.CloudSnapshotModelManager;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.ha.utils.VCMCloudManager.CloudInfo;
import com.ca.arcflash.jobscript.alert.AlertType;
import com.ca.arcflash.jobscript.failover.AmazonEC2;
import com.ca.arcflash.jobscript.failover.AmazonEC2NetworkAdapter;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.IPAddressInfo;
import com.ca.arcflash.jobscript.failover.IPSetting;
import com.ca.arcflash.jobscript.failover.NetworkAdapter;
import com.ca.arcflash.jobscript.failover.Virtualization;
import com.ca.arcflash.jobscript.failover.VirtualizationType;
import com.ca.arcflash.repository.RepositoryManager;
import com.ca.arcflash.webservice.data.cloud.FlashCloudDisk;
import com.ca.arcflash.webservice.replication.CloudConversionManager.CloudDiskConversion;
import com.ca.arcflash.webservice.replication.ReplicationMessage;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.ha.webservice.jni.CloudDriverInjectionRequest;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Supplies the EC2 hooks getCloudInfo, prepareForDriverInject and cloudDriverFolderName, and
 * overrides the whole failover and driver-injection flow of CloudFailoverCommand.
 */
public class EC2FailoverCommand extends CloudFailoverCommand
{
	private static final long serialVersionUID = 3174757650496831433L;
	private static final Logger log = Logger.getLogger(EC2FailoverCommand.class);
	@Override
	protected CloudInfo getCloudInfo(String afGuid, Virtualization virtualization)
	{
		// A null argument yields null, which executeFailover treats as failure and answers with 1.
		if (virtualization == null)
		{
			return null;
		}
		CloudInfo cloudInfo = new CloudInfo();
		cloudInfo.virtualType = VirtualizationType.AmazonEC2;
		AmazonEC2 ec2 = (AmazonEC2)virtualization;
		cloudInfo.username = ec2.getAccessKey();
		cloudInfo.password = ec2.getSecretKey();
		cloudInfo.awsRegion = ec2.getAwsRegion();
		cloudInfo.proxyInstanceID = ec2.getProxyInstanceID();
		cloudInfo.availibilityZone = ec2.getAvailibilityZone();
		cloudInfo.ebsVolumeType = ec2.getebsVolumeType();
		cloudInfo.ebsVolumeIOPSRatio = ec2.getEbsVolumeIOPSRatio();
		// Subnets start as an empty list, so a failure while reading adapters still returns a
		// usable CloudInfo that has no subnets.
		cloudInfo.subnets = new ArrayList<String>();
		try {
			List<NetworkAdapter> networkAdapters = ec2.getNetworkAdapters();
			// Each adapter adds its subnet in list order. publicIp ends up as the elastic IP of
			// the last adapter that has one: with adapters holding IP A, none and B, it is B.
			for (NetworkAdapter na : networkAdapters){
				AmazonEC2NetworkAdapter ec2na = (AmazonEC2NetworkAdapter)na;
				cloudInfo.subnets.add(ec2na.getSubnetID());
				if(!StringUtil.isEmptyOrNull(ec2na.getElasticIPAddress())){
					cloudInfo.publicIp = ec2na.getElasticIPAddress();
				}
			}
		} catch (Exception e1) {
			// A null adapter list or a non-EC2 adapter lands here. The exception is printed, and
			// the partly filled info is still returned.
			e1.printStackTrace();
		}
		return cloudInfo;
	}

	@Override
	protected int prepareForDriverInject(String driverPath) {
		log.info("Downloading the ec2 driver files");
		return VCMCloudManager.downloadUnzipEC2Drivers(driverPath);
	}

	@Override
	protected String cloudDriverFolderName() {
		return "AmazonEC2";
	}

	@Override
	public int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession,
				long jobID) throws Exception
	{
		// Starts at 1, so every path that does not reach the native injection call reports
		// failure.
		int result = 1;
		// A job ID of -1 means the current native job ID is used for all activity log entries.
		if(jobID == -1){
			jobID = BackupService.getInstance().getNativeFacade().getJobID();
		}
		// The boot volume ID is filled in by executeFailover from the disk mappings. If it is
		// missing, the method stops before any storage connection is opened.
		if (snapshotForD2DSession.getStrBootVolumeId() == null ||
			 (snapshotForD2DSession.getStrBootVolumeId() != null && snapshotForD2DSession.getStrBootVolumeId().isEmpty()))
		{
			log.error("volume ID of the Boot volume is empty or null, cannot continue for driver injection. Failed to get the system volume information, if the converter(RPS/Agent) UDP version and EC2 monitor UDP versions are different, please upgrade the converter to the same UDP version of the Monitor.");
			String msg = FailoverMessage.getResource("FAILOVER_PROCESS_FAILED_EC2_VOLUME_GUID_NOT_FOUND",
						snapshotForD2DSession.getSessionName(), jobScript.getProductionServerName());
			HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_FAILED_EC2_VOLUME_GUID_NOT_FOUND",
						new String[] { snapshotForD2DSession.getSessionName(), jobScript.getProductionServerName() },
						2L, jobID, 40, 1075445765L,
						MessageIDEnum.MsgID_failover_process_failed_ec2_volume_guid_not_found,
						new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
			return 1;
		} 
		String msg = FailoverMessage.getResource("FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION",
					snapshotForD2DSession.getSessionName(), jobScript.getProductionServerName());
		HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_BEGIN_CONFIGURE_BOOTABLE_SESSION",
					new String[] { snapshotForD2DSession.getSessionName(), jobScript.getProductionServerName() },
					0L, jobID, 40, 1075445765L,
					MessageIDEnum.MsgID_failover_process_begin_configure_bootable_session,
					new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());

		// Declared outside the try so the finally block can disconnect it on every path, including
		// the early returns.
		ICloudStorage cloudStorageOBJ = null;
		try
		{
			cloudStorageOBJ = VCMCloudManager.getCloudStorage(jobScript);
			if (cloudStorageOBJ == null)
			{
				log.error("Can't get the cloud storage object.");
				return 1;
			}
			VirtualizationType virtualType = jobScript.getVirtualType();
			String driverPath = getCloudDriverFullPath();
			getCloudProvider(jobScript);
			// a non-zero registry value skips downloading the drivers
			int skipDriverDownload = 0;
			// Any failure to open or read the key, or to parse the value, leaves the flag at 0, so
			// the drivers are downloaded.
			String rootRegistry = CommonRegistryKey.getD2DRegistryRoot();
			WindowsRegistry registry = new WindowsRegistry();
			int handle = 0;
			try
			{
				handle = registry.openKey(rootRegistry);
				String value = registry.getValue(handle, "skipDriverDownloadForEC2");
				if (!StringUtil.isEmptyOrNull(value))
				{
					skipDriverDownload = Integer.parseInt(value);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				// A handle of 0 means the key was never opened, so there is nothing to close.
				if (handle != 0) {
					try
					{
						registry.closeKey(handle);
					}
					catch (Exception e) {}
				}
			}

			String prefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
			// The ADR file name joins session name, session GUID and AdrConfigure.xml with
			// hyphens, for example "S1-<guid>-AdrConfigure.xml". It is read from the snapshot
			// prefix in the job's container.
			String remoteFile =  snapshotForD2DSession.getSessionName() + "-" + snapshotForD2DSession.getSessionGuid() + "-" + "AdrConfigure.xml";
			InputStream fileStream = VCMCloudManager.getFileFromStorage(cloudStorageOBJ,prefix, remoteFile, VCMCloudManager.getContainerName(jobScript));

			ADRConfigure adrConfigure;
			// Parsed before the driver step, because its OS version is handed to VCMCloudManager
			// before the download starts.
			adrConfigure = ADRConfigureFactory.parseADRConfigureXML(fileStream);
			if (skipDriverDownload == 0)
			{
				int ret = 0;
				VCMCloudManager.setOSVersion(adrConfigure.getOSVersion());
				if ((ret = prepareForDriverInject(driverPath)) != 0)
				{
					log.error("Failed to download driver from amazon.");
					// Status 3 adds a checksum-mismatch entry and status 4 only logs. Every
					// nonzero status then adds the generic download-failure entry and returns 1.
					if(ret == 3)
					{
						msg = FailoverMessage.getResource("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVER_MD5_MISMATCH");
						HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVER_MD5_MISMATCH",
									new String[0], 2L, jobID, 40, 1075445765L,
									MessageIDEnum.MsgID_failover_process_cloud_download_driver_md5_mismatch,
									new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					}
					if(ret == 4)
					{
						log.error("Unzip of file failed");
					}
					msg = FailoverMessage.getResource("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVER_FAIL");
					HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVER_FAIL",
								new String[0], 2L, jobID, 40, 1075445765L,
								MessageIDEnum.MsgID_failover_process_cloud_download_driver_fail,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					return 1;
				}
			}
			else
			{
				log.info("Driver download is skipped..User should manually download the drivers to the specified path");
			}
			// Runs whether or not the download was skipped, so with the registry flag set the
			// drivers must already be at driverPath.
			if (!checkIfDriversExist(driverPath))
			{
				log.info("One or more Ec2 drivers doesn't exist in path : " + driverPath);
				msg = FailoverMessage.getResource("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVERS_DO_NOT_EXIST");
				HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_CLOUD_DOWNLOAD_DRIVERS_DO_NOT_EXIST",
							new String[0], 2L, jobID, 40, 1075445765L,
							MessageIDEnum.MsgID_failover_process_cloud_download_drivers_do_not_exist,
							new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
				return 1;
			}
			List<IPSetting> ipSettings = new ArrayList<IPSetting>();
			// Uses the job script's IP settings if it has any. Otherwise it takes the first IP
			// setting of each adapter of the first failover mechanism and skips adapters that have
			// none, so the list can be shorter than the adapter count.
			if (jobScript.getIpSettings()!= null && jobScript.getIpSettings().size() > 0)
			{
				ipSettings = jobScript.getIpSettings();
				log.info("ipSetting num [%d]" + ipSettings.size());
			}
			else
			{
				if (jobScript.getFailoverMechanism() != null && jobScript.getFailoverMechanism().size() > 0)
				{
					Virtualization virtualInfo = jobScript.getFailoverMechanism().get(0);
					if (virtualInfo.getNetworkAdapters() != null && virtualInfo.getNetworkAdapters().size() > 0)
					{
						List<NetworkAdapter> networkAdapters = virtualInfo.getNetworkAdapters();
						for (NetworkAdapter networkAdapter : networkAdapters)
						{
							if (networkAdapter.getIpSettings() != null && networkAdapter.getIpSettings().size() > 0)
							{
								IPSetting ipSetting = networkAdapter.getIpSettings().get(0);
								ipSettings.add(ipSetting);
							}
						}
					}
				}
				log.info("getIPSettings() is NULL, use network Adapters' ipSetting num [%d]" + ipSettings.size());
			}
			// The generated helper script's path is passed to the native request at
			// setVmHelperScript.
			String scriptPath = HAService.getInstance().PrepareInstantVMHelperScript(jobScript, ipSettings, adrConfigure, null);
			CloudDriverInjectionRequest request = new CloudDriverInjectionRequest();
			String bootVolumeWindowsSystemGuidPath = ADRConfigureUtil.getBootVolumeWindowsSystemRootDirectory(adrConfigure);
			String bootVolumeGuidPath = adrConfigure.getBootvolume().getGuidPath();
			// The trailing backslash lets the concatenation below form a valid child path.
			if (!bootVolumeGuidPath.endsWith("\\"))
			{
				bootVolumeGuidPath = bootVolumeGuidPath + "\\";
			}
			// Rebases the system root onto the boot volume's GUID path by keeping everything after
			// the first backslash. For example, "C:\Windows" with guid path "\\?\Volume{x}\"
			// becomes "\\?\Volume{x}\Windows". A value with no backslash is sent unchanged.
			int backslashIndex = bootVolumeWindowsSystemGuidPath.indexOf('\\');
			if (backslashIndex != -1)
			{
				bootVolumeWindowsSystemGuidPath = bootVolumeGuidPath + bootVolumeWindowsSystemGuidPath.substring(backslashIndex + 1);
			}
			log.info(" Ec2 volume Id from ADR: " + ADRConfigureUtil.getBootVolumeId(adrConfigure));
			log.info(" Ec2 BOOT volume Id from snapshot: " + snapshotForD2DSession.getStrBootVolumeId());
			log.info(" Ec2 System volume Id from snapshot: " + snapshotForD2DSession.getStrSystemVolumeId());
			// The snapshot's cloud volume IDs are sent here, and the ADR-derived IDs are sent
			// separately by setBootVolumeId and setSystemVolumeId.
			request.setStrbootVolumeId(snapshotForD2DSession.getStrBootVolumeId());
			request.setStrSystemVolumeId(snapshotForD2DSession.getStrSystemVolumeId());
			request.setBootVolumeDiskSignature(ADRConfigureUtil.getBootVolumeDiskSignature(adrConfigure));
			request.setBootVolumeDriveLetter(ADRConfigureUtil.getBootVolumeDriveLetter(adrConfigure));
			request.setBootVolumeWindowsSystemRootFolder(ADRConfigureUtil.getBootVolumeWindowsSystemRootDirectory(adrConfigure));
			request.setBootVolumeGuid(bootVolumeGuidPath);
			request.setBootVolumeWindowsSystemRootFolderGuidPath(bootVolumeWindowsSystemGuidPath);
			request.setEnginePath(CommonUtil.D2DInstallPath);
			request.setDriverPath(driverPath);
			request.setSystemVolumeGuid(adrConfigure.getSystemVolume().getGuidPath());
			request.setSystemVolumeDiskSignature(ADRConfigureUtil.getSystemVolumeDiskSignature(adrConfigure));
			request.setBootVolumeId(ADRConfigureUtil.getBootVolumeId(adrConfigure));
			request.setSystemVolumeId(ADRConfigureUtil.getSystemVolumeId(adrConfigure));
			request.setVmHelperScript(scriptPath);
			// Sent as the enum ordinal, so the native side depends on the declaration order of
			// VirtualizationType.
			request.setVirtualType(virtualType.ordinal());
			request.setX86(adrConfigure.isX86());
			request.setSystemVolumePartitionOffset(RepositoryManager.getSystemVolumeOffset(adrConfigure));
			request.setBootVolumePartitionOffset(RepositoryManager.getBootVolumeOffset(adrConfigure));
			request.setOsVersion(adrConfigure.getOSVersion());
			// Looks up the disk index by the system volume signature set a few lines above, so
			// that setter has to run first.
			request.setSystemVolumeDiskIndex(ADRConfigureUtil.getDiskIndex(adrConfigure,request.getSystemVolumeDiskSignature()));
			request.setProductType(adrConfigure.getProductType());
			msg = FailoverMessage.getResource("FAILOVER_PROCESS_CLOUD_FIND_BOOT_VOLUME",
						ADRConfigureUtil.getBootVolumeDriveLetter(adrConfigure));
			HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_CLOUD_FIND_BOOT_VOLUME",
						new String[] { ADRConfigureUtil.getBootVolumeDriveLetter(adrConfigure) }, 0L, jobID, 40,
						1075445765L, MessageIDEnum.MsgID_failover_process_cloud_find_boot_volume,
						new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
			// The native call returns a long, cast to int here. Zero means success, and every
			// other value is logged and normalised to 1.
			result = (int)(BackupService.getInstance().getNativeFacade().DoCloudDriverInjection(request));
			if (0 == result)
			{
				log.info("Injected the Cloud driver Successfully.");
			}
			else
			{
				msg = FailoverMessage.getResource("FAILOVER_PROCESS_CLOUD_DRIVER_INJECTION_FAIL",
							ADRConfigureUtil.getBootVolumeDriveLetter(adrConfigure));
				HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_CLOUD_DRIVER_INJECTION_FAIL",
							new String[] { ADRConfigureUtil.getBootVolumeDriveLetter(adrConfigure) }, 2L, jobID, 40,
							1075445765L, MessageIDEnum.MsgID_failover_process_cloud_driver_injection_fail,
							new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
				result = 1;
			}
		}
		catch (Exception e)
		{
			// Unexpected errors are logged and rethrown unchanged. The finally still disconnects
			// storage.
			log.error("...." + e.getMessage(), e);
			throw e;
		}
		finally
		{
			if (null != cloudStorageOBJ)
			{
				cloudStorageOBJ.disconnect();
			}
		}
		return result;
	}

	/**
	 * Attach disks to instance.
	 * @param cloudOBJ -- Cloud Manager object
	 * @param sessionGuid
	 * @param snapshotInfo
	 * @param vmID
	 * @param cloudInfo
	 * @return 0 for success; 1 for failure.
	 * @throws Exception
	 */
	private int attachDisksToInstance(ICloudCompute cloudOBJ, String sessionGuid, CloudSnapshotInfo snapshotInfo, String vmID, CloudInfo cloudInfo) throws Exception{
		// Assumes 0 and becomes 1 only if a bootable snapshot is missing.
		int retvalue = 0;
		List<CloudDisk> createdDisks = new ArrayList<CloudDisk>();
		CloudSnapshotSessionInfo curSession = null;
		// last() on the sorted session set gives the newest session. It throws
		// NoSuchElementException if the catalog holds no sessions.
		CloudSnapshotSessionInfo lastSession = snapshotInfo.getVmSnapshots().last();
		// A null GUID selects the newest session. Otherwise the GUID must match a catalog entry,
		// or the method returns 1.
		if (sessionGuid != null)
		{
			for (CloudSnapshotSessionInfo session :snapshotInfo.getVmSnapshots())
			{
				if (session.getSessionGUID().equals(sessionGuid)){
					curSession = session;
					break;
				}
			}	
		}
		else{
			curSession = lastSession;
		}
		if (curSession == null){
			log.error("There is no related session " + sessionGuid);
			return 1;
		}
		// The newest session's volumes already exist, so only their IDs are wrapped. Older
		// sessions get new volumes created from their bootable snapshots.
		if (curSession.getSessionGUID().equals(lastSession.getSessionGUID()))
		{
			for (CloudDiskSnapshotInfo snapshot : lastSession.getDiskSnapshots())
			{
				CloudDisk disk = new CloudDisk();
				disk.setVolumeId(snapshot.getVolumeId());
				createdDisks.add(disk);
			}
		}		
		else{
			for (CloudDiskSnapshotInfo snapshot : curSession.getDiskSnapshots())
			{
				CloudSnapshot cloudSnapshot = VCMCloudManager.existSnapshot(cloudOBJ, snapshot.getbootableSnapshotId());
				if (cloudSnapshot == null)
				{
					log.error("The snapshot " + snapshot.getbootableSnapshotId() + " doesn't exist.");
					// Stops creating volumes, but the ones already created are still attached
					// below before 1 is returned.
					retvalue = 1;
					break;
				} 
				CloudDisk disk = VCMCloudManager.createDiskWithSnapshot(cloudOBJ, cloudInfo, curSession, snapshot, cloudSnapshot);
				createdDisks.add(disk);
				log.info("Created disk "+ disk.getVolumeId()+ "from snapshot "+ snapshot.getSnapshotId());
			}
		}
		// Attaches in creation order to the instance identified by vmID.
		for(CloudDisk newDisk: createdDisks)
		{
			VCMCloudManager.attachDisk(cloudOBJ, vmID, newDisk.getVolumeId());
		}
		return retvalue;
	}
	/**
	 * Check the instance state
	 * @param cloudOBJ
	 * @param vmID
	 * @param vmName
	 * @param afGUID
	 * @return 0 for success; 1 for failure.
	 * @throws Exception
	 */
	private int checkInstanceState(ICloudCompute cloudOBJ, String vmID, String vmName, String afGUID) throws Exception{
		// Defaults to failure, so a missing state returns 1.
		int retvalue = 1;
		CloudInstanceState instanceState = VCMCloudManager.getInstanceState(cloudOBJ, vmID);
		if (instanceState == null)
		{
			log.error("can't get the instance state.");
			return retvalue;
		}
		// Terminated returns 1 and blocks failover. Running is stopped and logged as a shutdown,
		// returning 1 only if the stop throws. Stopping is asked to stop again and returns 0 even
		// if that fails. Any other state returns 0.
		switch(instanceState) {
			case Terminated:
				retvalue= 1;
				break;
			case Running:
				log.info(String.format("The state of instance %s is running, stop it", vmID));
				try{
					VCMCloudManager.stopInstance(cloudOBJ, vmID);
					String msg = FailoverMessage.getResource("FAILOVER_PROCESS_VM_SHUTDOWN", vmName);
					HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VM_SHUTDOWN", new String[]{vmName},
								1L, BackupService.getInstance().getNativeFacade().getJobID(), 1075445765L,
								MessageIDEnum.MsgID_failover_process_vm_shutdown, new String[]{msg, "", "", "", ""},afGUID);
					retvalue = 0;
				}catch(Exception e){
					log.error("Failed to stop instance state " + e.getMessage());
					retvalue = 1;
				}
				break;
			case Stopping:
				log.info(String.format("The state of instance %s is stopping", vmID));
				try{
					VCMCloudManager.stopInstance(cloudOBJ, vmID);
				}catch(Exception e){
					log.error("Failed to stop instance state " + e.getMessage());
				}
				retvalue = 0;
				break;
			default:
				retvalue = 0;
				break;
		}
		return retvalue;
	}
	
	private SortedSet<CloudDiskConversion> addVirtualDisks(ICloudCompute cloudOBJ, FailoverJobScript jobScript,
		SortedSet<Disk> disks, CloudSnapshotSessionInfo curSessionSnapshotInfo, String lastSessGuid, 
		CloudInfo cloudInfo, long jobID) 
	throws Exception {
	
		CloudDiskConversion cloudDiskMapping = null;

		SortedSet<CloudDiskConversion> diskMappings = new TreeSet<CloudDiskConversion>();
		
		for (Disk d : disks) {
			// Uses the same signature normalisation as attachAndMountAllDisksToInstance, so the
			// signatures compare equal across both methods.
			String diskSig = HACommon.handleGTPDiskSignature(d);
			cloudDiskMapping = new CloudDiskConversion();
			cloudDiskMapping.disk = d;
			// Stays false unless the existing volume of the newest session is reused.
			cloudDiskMapping.useConvertedVolume = false;
			try {
				log.info("Adding virtual disk for " + diskSig);
				CloudDiskSnapshotInfo dssInfo = null;
				for (CloudDiskSnapshotInfo tmpDssInfo : curSessionSnapshotInfo.getDiskSnapshots()) {
					if (diskSig.equalsIgnoreCase(tmpDssInfo.getDiskSignature())) {
						dssInfo = tmpDssInfo;
						break;
					}
				}
				if (dssInfo == null) {
					log.info(String.format("Not found snapshot for disk %s in current snapshot sessions.", diskSig));
					
				} else {
					log.info(String.format("Found snapshot (%s) for disk %s in snapshots of session %s.", 
						dssInfo.getbootableSnapshotId(), diskSig, curSessionSnapshotInfo.getSessionName()));
					// Reuses a volume only when the session is the newest one and its volume still
					// exists. useSnapshot=false marks the disk as not created here, so rollback
					// never deletes it.
					if (curSessionSnapshotInfo.getSessionGUID().equals(lastSessGuid)
					&& VCMCloudManager.existCloudDisk(cloudOBJ, dssInfo.getVolumeId())) {
						cloudDiskMapping.useConvertedVolume = true;
						cloudDiskMapping.useSnapshot = false;
						cloudDiskMapping.cloudDisk = cloudOBJ.getCloudDisk(dssInfo.getVolumeId());
						// The volume ID is copied onto the returned disk explicitly, because later
						// steps read it from cloudDisk.
						cloudDiskMapping.cloudDisk.setVolumeId(dssInfo.getVolumeId());
						
						log.info("For last session. volumeID: " + dssInfo.getVolumeId());
					}
					else {
						// Otherwise a new volume is built from the bootable snapshot. A missing
						// snapshot is reported in the activity log, and creation is still called
						// with the lookup result.
						CloudSnapshot cloudSnapshot = VCMCloudManager.existSnapshot(cloudOBJ, dssInfo.getbootableSnapshotId());
						if (cloudSnapshot == null) {
							log.info(String.format("The snapshot %s doesn't exist.", dssInfo.getbootableSnapshotId()));
							String msg = ReplicationMessage.getResource("REPLICATION_CLOUD_SNAPSHOT_NOT_COMPLETED",
								dssInfo.getSnapshotId(), "Not exist");
							HACommon.addActivityLogByAFGuid("REPLICATION_CLOUD_SNAPSHOT_NOT_COMPLETED",
								new String[] { dssInfo.getSnapshotId(), "Not exist" }, 0L, jobID,
								1075445765L,
								MessageIDEnum.MsgID_replication_cloud_snapshot_not_completed,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
						}
						cloudDiskMapping.useSnapshot = true;
						cloudDiskMapping.cloudDisk = VCMCloudManager.createDiskWithSnapshot(cloudOBJ, cloudInfo, curSessionSnapshotInfo, dssInfo, cloudSnapshot);
						log.info("Created disk from snapshot : " + dssInfo.getbootableSnapshotId());
					}
					
					// Only disks with a matching snapshot reach the result set.
					diskMappings.add(cloudDiskMapping);
				}
			} catch (Exception e) {
				
				log.error("Failed to add virtual disk " + diskSig);
				log.error(CommonUtil.getExceptionStackMessage(e.getStackTrace()));
				log.error(e.getMessage());
				// On any failure, volumes created from snapshots in earlier iterations are deleted
				// and reused ones are kept, then the exception is rethrown. The failing disk is
				// not in the set yet. With A created, B reused and C failing, only A is deleted.
				for (CloudDiskConversion created : diskMappings) {
					if (created.useSnapshot) {
						try {
							VCMCloudManager.deleteDisk(cloudOBJ, created.cloudDisk.getVolumeId());
						} catch (Exception ex) {
							log.error("Failed to delete disk " + created.cloudDisk.getVolumeId(), ex);
						}
					}
				}
				throw e;
			}
		}
		
		return diskMappings;
	}
	
	/**
	 * Attach and mount all disks to proxy instance.
	 * @param afGuid
	 * @param cloudInfo -- cloud connection information
	 * @param jobID
	 * @param diskMappings - disk maps
	 * @return 0 for success; 1 for failure.
	 */
	private int attachAndMountAllDisksToInstance(
			String afGuid, CloudInfo cloudInfo, long jobID, SortedSet<CloudDiskConversion> diskMappings) 
			throws Exception{
		// Only boot and system disks are considered. Their signatures are checked against disks
		// already on the proxy before anything is mounted there.
		List<String> diskSignatureList = new ArrayList<String>();

		for (CloudDiskConversion disk: diskMappings){
			if (disk.disk.isBootVolume() || disk.disk.isSystemVolume()){
				diskSignatureList.add(HACommon.handleGTPDiskSignature(disk.disk));
			}
		}

		try {
			log.info("Check if disks with signature " + diskSignatureList.toString() 
				+ " exist on the proxy instance.");
			int checkResult = HAService.getInstance().CheckDiskSignatureConflict(diskSignatureList);
			// A nonzero check result and an exception from the check both add the same
			// mount-same-disk entry and return 1.
			if (0 != checkResult) {
				log.error("There exists disk signature confliction, ");
				String msg = FailoverMessage.getResource("FAILOVER_Error_HYPERV_Mount_Same_Disk");
				HACommon.addActivityLogByAFGuid("FAILOVER_Error_HYPERV_Mount_Same_Disk",
					new String[] { }, 2L, jobID, 1075445765L,
					MessageIDEnum.MsgID_failover_error_hyperv_mount_same_disk,
					new String[] { msg, "", "", "", "" }, afGuid);	
				return 1;
			}
		} catch (Exception e) {
			log.error("Fails to check disk signature conflict.", e);
			String msg = FailoverMessage.getResource("FAILOVER_Error_HYPERV_Mount_Same_Disk");
			HACommon.addActivityLogByAFGuid("FAILOVER_Error_HYPERV_Mount_Same_Disk",
				new String[] { }, 2L, jobID, 1075445765L,
				MessageIDEnum.MsgID_failover_error_hyperv_mount_same_disk,
				new String[] { msg, "", "", "", "" }, afGuid);
			return 1;
		}
	
		for (CloudDiskConversion disk: diskMappings) {
			if (!disk.disk.isBootVolume() && !disk.disk.isSystemVolume()){
				log.info("No need attach as not bootVolume or systemVolume: " + disk.cloudDisk.getVolumeId());
				continue;
			}
			FlashCloudDisk cloudDisk = new FlashCloudDisk();
			cloudDisk.setAfGuid(afGuid);
			cloudDisk.setProxyInstanceID(cloudInfo.proxyInstanceID);
			cloudDisk.setCloudDiskID(disk.cloudDisk.getVolumeId());
			// size is in GB, converted to bytes as long
			long diskSize =  disk.cloudDisk.getSize().longValue()*1024*1024*1024;
			cloudDisk.setCloudDiskSize(diskSize);
			int partitionType;
			// This parse sits outside the try below, so a non-numeric partition type propagates to
			// the caller as NumberFormatException.
			partitionType = Integer.parseInt(disk.disk.getPartitionType());
			cloudDisk.setPartitionType(partitionType);
			cloudDisk.setDiskSignature(HACommon.handleGTPDiskSignature(disk.disk));
			cloudDisk.setDiskSearchMethod(1);

			String msg = String.format("Attaching disk (%s, size %s GB, type %d, search method %d) to the proxy instance", 
				cloudDisk.getCloudDiskID(), disk.cloudDisk.getSize().toString(), partitionType, cloudDisk.getDiskSearchMethod());
			log.info(msg);
			try {
				if (!disk.cloudDisk.getVolumeId().isEmpty()){
					// Stores the proxy-side path on the mapping. The first failure returns 1 and
					// leaves earlier disks attached, and executeFailover's finally then detaches
					// them.
					disk.diskPath = HAService.getInstance().getDiskPathforCloudDisk(cloudDisk);
					log.info("Disk path on the proxy instance is " + disk.diskPath);
				} else {
					log.error("Fails to mount disk and get disk path " + disk.cloudDisk.getVolumeId() + " is empty.");
					msg = ReplicationMessage.getResource("FAILOVER_PROCESS_FAILED_EC2_VOLUME_GUID_NOT_FOUND");
					HACommon.addActivityLogByAFGuidWithoutJobHistory("FAILOVER_PROCESS_FAILED_EC2_VOLUME_GUID_NOT_FOUND",
						new String[] { }, 2L, jobID, 40, 1075445765L,
						MessageIDEnum.MsgID_failover_process_failed_ec2_volume_guid_not_found,
						new String[] { msg, "", "", "", "" }, afGuid);
					return 1;
				}
			} catch (Exception e) {
				log.error("Fails to mount disk and get disk path " +  disk.cloudDisk.getVolumeId(), e);
				msg = ReplicationMessage.getResource("REPLICATION_RET_MSG", e.getMessage());
				HACommon.addActivityLogByAFGuid("REPLICATION_RET_MSG", new String[]{ e.getMessage() }, 2L, jobID,
					1075445765L, MessageIDEnum.MsgID_replication_ret_msg,
					new String[] { msg, "", "", "", "" }, afGuid);
				return 1;
			}
		}
	
		return 0;
	}

	private boolean detachDisksFromProxy(ICloudCompute cloudOBJ, String afGuid, String proxyInstanceID, long jobID, 
		SortedSet<CloudDiskConversion> diskMappings) throws Exception {

		if (diskMappings == null) {
			return true;
		}
		for (CloudDiskConversion disk: diskMappings) {
			try {
				if (!disk.disk.isBootVolume() && !disk.disk.isSystemVolume()){
					log.info("No need detach as not bootVolume or systemVolume: " + disk.cloudDisk.getVolumeId());
					continue;
				}
				VCMCloudManager.detachDisk(cloudOBJ, proxyInstanceID, disk.cloudDisk.getVolumeId(), false);
				log.info("Detached " + disk.cloudDisk.getVolumeId() + " from " + proxyInstanceID);
			} catch (Exception e) {
				log.error("Fail to detach disk from proxy: " + proxyInstanceID, e);
			}
		}
		return true;
	}

	
	@Override
	public int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover) throws Exception {
		log.info("Begin to do failover for sessionGuid "+ sessionGuid +" with jobID "+jobID);
		// Auto failover always uses the newest session. Because sessionGuid becomes null, it also
		// enables the network reconfiguration further down.
		if(isAutoFailover){
			sessionGuid = null;
		}
		// Activity entries use the native job ID. The jobID string is only logged.
		long lJobID = BackupService.getInstance().getNativeFacade().getJobID();
		int retvalue=1;
		ICloudCompute cloudOBJ = null;
		ICloudStorage cloudStorageOBJ = null;
		try{
			CloudInfo cloudInfo = null;
			// Assumes at least one failover mechanism. get(0) on an empty list throws, and the
			// outer catch reports that as a power-on failure.
			cloudInfo = getCloudInfo(jobScript.getAFGuid(), jobScript.getFailoverMechanism().get(0));
			if (cloudInfo == null){
				log.error("VMInfo is null!!! Can not proceed without hostname,username,password....");
				return retvalue;
			}

			cloudOBJ = VCMCloudManager.getCloudManger(jobScript);
			cloudStorageOBJ = VCMCloudManager.getCloudStorage(jobScript);
			if((cloudOBJ != null) && (cloudStorageOBJ != null)) {
				String prefix = VCMCloudManager.getCloudSnapshotStoragePrefix(jobScript);
				CloudSnapshotModelManager cloudSnapshotMgr = new CloudSnapshotModelManager(cloudStorageOBJ, prefix);
				CloudSnapshotInfo snapshotInfo = cloudSnapshotMgr.getSnapshotInfo();
				if (snapshotInfo == null){
					log.error("can't get the snapshot infomation.");
					return retvalue;
				}
				String vmID = snapshotInfo.getVmId();
				String vmName = snapshotInfo.getVmName();
				cloudInfo.vmName = vmName;
				
				// The target must be stopped, or stopping, before its disks are detached and
				// replaced.
				if (checkInstanceState(cloudOBJ, vmID, vmName, jobScript.getAFGuid()) != 0){
					return retvalue;
				}
				
				try{
					boolean needDelete = true;
					// If the newest session's first volume is attached to the instance, the
					// attached disks are detached but kept, because addVirtualDisks can reuse
					// them. Otherwise the detached disks are deleted. Errors here are only printed
					// and failover continues.
					CloudSnapshotSessionInfo lastSession = snapshotInfo.getVmSnapshots().last();
					List<CloudBlockDeviceMapping> devices = VCMCloudManager.getInstanceDevices(cloudOBJ, vmID);
					if (devices == null){
						log.error("Cant' get the instance devices.");
						return retvalue;
					}
					for (CloudBlockDeviceMapping device: devices) {
						if (lastSession.getDiskSnapshots().first().getVolumeId().equals(device.getVolumeId())) {
							needDelete = false;
							log.info("The last session's volumes are attached to instance, just detach but not delete.");
							break;
						}
					}
					if (!devices.isEmpty()){
						VCMCloudManager.DetachAllDisksFromInstance(cloudOBJ, vmID, needDelete);
						log.info("Detached all disks from instance.");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				SortedSet<CloudDiskConversion> diskMappings = null;
				CloudSnapshotSessionInfo curSession = null;

				VMSnapshotsInfo snapshotForD2DSession = null;

				try {
					// Picks the session the same way as attachDisksToInstance.
					CloudSnapshotSessionInfo lastSession = snapshotInfo.getVmSnapshots().last();
					if (sessionGuid != null)
					{
						for (CloudSnapshotSessionInfo session :snapshotInfo.getVmSnapshots())
						{
							if (session.getSessionGUID().equals(sessionGuid)){
								curSession = session;
								break;
							}
						}	
					} else {
						curSession = lastSession;
					}
	
					if (curSession != null) {
						log.info(String.format("Found Session %s.", curSession.getSessionName()));
						// Only the name and GUID are set now. The boot and system volume IDs are
						// filled from the disk mappings just before configureBootableSession.
						snapshotForD2DSession = new VMSnapshotsInfo(curSession.getSessionName(), 
							curSession.getSessionGUID(), null, 0);
						String remoteFile =  snapshotForD2DSession.getSessionName() + "-" + snapshotForD2DSession.getSessionGuid() + "-" + "AdrConfigure.xml";
						InputStream fileStream = VCMCloudManager.getFileFromStorage(cloudStorageOBJ,prefix, remoteFile, VCMCloudManager.getContainerName(jobScript));
					
						ADRConfigure adrConfigure = ADRConfigureFactory.parseADRConfigureXML(fileStream);
						SortedSet<Disk> disks = adrConfigure.getDisks();
						// The OS version string must parse as a BigDecimal. Otherwise the
						// exception ends failover through the catch below.
						cloudInfo.vmOSVer = new BigDecimal(adrConfigure.getOSVersion());
						// Runs before the mapping, whose disks are later filtered by isBootVolume
						// and isSystemVolume.
						ADRConfigureUtil.updateDiskWithSystemBootVolumeInfo(adrConfigure);
						diskMappings = addVirtualDisks(cloudOBJ, jobScript, disks, curSession, lastSession.getSessionGUID(), cloudInfo, lJobID);
					} else {
						log.error("There is no related session " + sessionGuid);
					}
				} catch(Exception e) {
					log.error("Failed in adding disks.", e);

					// diskMappings is still null when addVirtualDisks throws, because the
					// assignment never completes, and addVirtualDisks has already rolled back its
					// own volumes.
					if (diskMappings != null) {
						for(CloudDiskConversion disk: diskMappings){
							try {
								VCMCloudManager.deleteDisk(cloudOBJ, disk.cloudDisk.getVolumeId());
							} catch(Exception ex) {
								log.error("Failed to delete disk " + disk.cloudDisk.getVolumeId(), ex);
							}
						}
					}
					return retvalue;
				}

				// No matched disks, including the case of no matching session, ends failover with
				// 1.
				if (diskMappings != null && !diskMappings.isEmpty()){	
					//modify the network card
					boolean needInjection = false;
					//remove the network card
					try {
						// All interfaces are removed first, and a failure is only reported. The
						// first adapter is not added back below.
						VCMCloudManager.removeNetworkinterfaces(cloudOBJ, vmID);
					} catch (Exception e) {
						log.error("Failed to remove network interface card. VM name is " + vmName, e);
						String msg = FailoverMessage.getResource("FAILOVER_Error_VIRTUAL_NETWORK_NOTAVAILABLE", e.getMessage(),jobScript.getProductionServerName());
						HACommon.addActivityLogByAFGuid("FAILOVER_Error_VIRTUAL_NETWORK_NOTAVAILABLE",new String[]{e.getMessage(),jobScript.getProductionServerName()}, 1L, lJobID, 1075445765L,  MessageIDEnum.MsgID_failover_error_virtual_network_notavailable,
								new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
					}
					
					// Interfaces are rebuilt only when powering on with IP settings is requested
					// or the failover is automatic.
					if (jobScript.isPowerOnWithIPSettings() || sessionGuid == null) {
						log.info("isPowerOnWithIPSettings are setting or auto failover ");
						List<IPSetting> ipSettings = new ArrayList<IPSetting>();
						if (jobScript.getIpSettings() != null && jobScript.getIpSettings().size() > 0) {
							ipSettings = jobScript.getIpSettings();
							// Explicit settings are persisted into the failover job script.
							HAService.getInstance().setFailoverJobScript(jobScript);
							log.info("Saved IpSettings to failoverjob script file ");
						} else {
							if (jobScript.getFailoverMechanism() != null && jobScript.getFailoverMechanism().size() > 0) {
								Virtualization virtualInfo = jobScript.getFailoverMechanism().get(0);
								if (virtualInfo.getNetworkAdapters() != null && virtualInfo.getNetworkAdapters().size() > 0) {
									List<NetworkAdapter> networkAdapters = virtualInfo.getNetworkAdapters();
									for (NetworkAdapter networkAdapter : networkAdapters) {
										if (networkAdapter.getIpSettings() != null && networkAdapter.getIpSettings().size() > 0) {
											IPSetting ipSetting = networkAdapter.getIpSettings().get(0);
											ipSettings.add(ipSetting);
										}
									}
								}
							}
						}
						int deviceId = 0;
						try {
							if (ipSettings != null && ipSettings.size() > 0) {
								//add the network card
								for (deviceId = 0; deviceId < ipSettings.size(); deviceId++) {
									if (deviceId != 0) {
										IPSetting ipSetting = ipSettings.get(deviceId);
										List<IPAddressInfo> ipAddresses = new ArrayList<IPAddressInfo>();
										for (IPAddressInfo ipAddress : ipSetting.getIpAddresses()) {
											ipAddresses.add(ipAddress);
											log.info("Private ip: " + ipAddress.getIp());
										}
										if (!ipSetting.isDhcp() ) {
											needInjection = true;
											log.info("Driver injection is required when poweron for session" + sessionGuid);
										}
										log.info("Add network interface with subnet id " + ipSetting.getSubnetId());
										VCMCloudManager.addNetworkinterface(cloudOBJ, vmID, cloudInfo, deviceId, ipSetting.getSubnetId(), ipAddresses);
									} else {
										log.info("The first network adapter have no need to attach/detach when Poweron");
									}
								}
								//with only one network card, no driver injection is done
								if (ipSettings.size() == 1) {
									needInjection = false;
									log.info("Only one network adapter, don't do driver injection");
								}
							}
						} catch (Exception e) {
							log.error("Failed to change network interface card. VM name is " + vmName, e);
							String msg = FailoverMessage.getResource("FAILOVER_Error_VIRTUAL_NETWORK_NOTAVAILABLE", e.getMessage(),jobScript.getProductionServerName());
							HACommon.addActivityLogByAFGuid("FAILOVER_Error_VIRTUAL_NETWORK_NOTAVAILABLE",new String[]{e.getMessage(),jobScript.getProductionServerName()}, 1L, lJobID, 1075445765L,  MessageIDEnum.MsgID_failover_error_virtual_network_notavailable,
									new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());
						}
					}
		
					// Mounts the boot and system disks on the proxy, records their volume IDs,
					// injects drivers, and always detaches them in finally. A mount failure
					// returns 1, while an injection failure is only logged and power-on still goes
					// ahead.
					if (needInjection){
						try{
							retvalue = attachAndMountAllDisksToInstance(jobScript.getAFGuid(), cloudInfo, lJobID, diskMappings);
							if(retvalue != 0)
							{
								log.error("Failed to attach and mount disks.");
								return retvalue;
							}
							if (curSession != null) {
								for (CloudDiskConversion disk : diskMappings) {
									if (disk.disk.isBootVolume())
										snapshotForD2DSession.setStrBootVolumeId(disk.cloudDisk.getVolumeId());
									if (disk.disk.isSystemVolume())
										snapshotForD2DSession.setStrSystemVolumeId(disk.cloudDisk.getVolumeId());
								}
								retvalue = configureBootableSession(jobScript.getAFGuid(), jobScript, snapshotForD2DSession, lJobID);
								if(retvalue != 0){
									log.error("Failed to configure the bootable session:" + snapshotForD2DSession.getSessionName());
								}
							} else {
								log.error("There is no related session " + sessionGuid);
							}
						}catch(Exception e){
							log.error("Fail to configure network information for " + sessionGuid, e);
						}
						finally {
							detachDisksFromProxy(cloudOBJ, jobScript.getAFGuid(), cloudInfo.proxyInstanceID, lJobID, diskMappings);
						}
					}
					
					//attach disks to instance.
					for (CloudDiskConversion diskMap: diskMappings) {
						VCMCloudManager.attachDisk(cloudOBJ, vmID, diskMap.cloudDisk.getVolumeId());
					}
					//power on this instance
					String elasticIP = null;
					// The elastic IP from getCloudInfo is applied only when powering on with IP
					// settings. Otherwise null is passed.
					if(jobScript.isPowerOnWithIPSettings()) {
						log.info("PowerOn with elastic IP in network configuration");
						elasticIP = cloudInfo.publicIp;
					}
					VCMCloudManager.startInstance(cloudOBJ, vmID, elasticIP);
					String msg = FailoverMessage.getResource("FAILOVER_PROCESS_VM_POWER_ON", vmName);
					HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VM_POWER_ON", new String[]{vmName},
					0L, lJobID, 1075445765L,
					MessageIDEnum.MsgID_failover_process_vm_power_on, new String[]{msg, "", "", "", ""},jobScript.getAFGuid());
					
					try {
						// Failure to sync status to the monitor does not change the result.
						HAService.getInstance().syncVCMStatus2Monitor(jobScript.getAFGuid());
					} catch (Exception e) {
						log.error("Sync VSB status to monitor failed.", e);
					}
					
					// Returns 0 once the instance is started, whatever value the injection step
					// left in retvalue.
					return 0;
				} else{
					log.error("Not get disk for PowerOn");
					return retvalue;
				}
			} 
			else {
				log.error("Can't get the cloud object. job id is " + jobID);
				return retvalue;
			}
		}catch (Exception e) {
			// Any unexpected exception sends a failover alert mail, adds an error activity entry
			// and returns 1.
			log.error("executeFailover failed!",e);
			log.error(e.getMessage(), e);
			String msg = FailoverMessage.getResource("FAILOVER_PROCESS_VM_POWER_ON_FAIL",
						e.getMessage());
			HAService.getInstance().sendAlertMail("FAILOVER_PROCESS_VM_POWER_ON_FAIL", new String[] { e
						.getMessage() }, jobScript.getAFGuid(), lJobID, AlertType.FailoverFailure, msg);
			HACommon.addActivityLogByAFGuid("FAILOVER_PROCESS_VM_POWER_ON_FAIL", new String[]{ e	.getMessage() }, 2L, lJobID,
				1075445765L, MessageIDEnum.MsgID_failover_process_vm_power_on_fail,
			new String[] { msg, "", "", "", "" }, jobScript.getAFGuid());	
			return retvalue;
		}		
		finally
		{
			// Both connections are closed on every exit path, and disconnect errors are ignored.
			if (cloudOBJ != null) {
				try
				{
					cloudOBJ.disconnect();
				} catch(Exception e){}
			}
			if (cloudStorageOBJ != null){
				try
				{
					cloudStorageOBJ.disconnect();
				} catch(Exception e){}
			}
		}
	}
	protected String getCloudDriverFullPath()
	{
		String path = CommonUtil.D2DInstallPath;
		if (!path.endsWith("\\"))
		{
			path = path + "\\";
		}
		path = path + "CloudDrivers\\" + cloudDriverFolderName() + "\\";
		File driverPath = new File(path);
		if (!driverPath.exists())
		{
			driverPath.mkdirs();
		}
		return driverPath.getAbsolutePath();
	}
	private CloudProvider getCloudProvider(FailoverJobScript failoverJobScript)
	{
		VirtualizationType virtualType = failoverJobScript.getVirtualType();
		if (virtualType == VirtualizationType.AmazonEC2)
		{
			AmazonEC2 ec2 = (AmazonEC2)failoverJobScript.getFailoverMechanism().get(0);
			if (ec2.isAmazonGlobal())
			{
				return CloudProvider.AMAZON;
			}
			return CloudProvider.AMAZON_CHINA;
		}
		else if (virtualType == VirtualizationType.MSAzure)
		{
			return CloudProvider.AZURE;
		}
		return CloudProvider.UNKNOWN;
	}
	
	protected boolean checkIfDriversExist(String driverPath) {
		// A false result makes configureBootableSession add the drivers-do-not-exist entry and
		// return 1.
		log.debug("Checking whether the ec2 driver files exist or not");
		return VCMCloudManager.checkIfEc2DriversExist(driverPath);
	}
}
